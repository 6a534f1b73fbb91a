package com.norrarel.viewer3d.Model;

/**
 * One child of the "Models" node; its menuId child, the key of its category, is only queried.
 * file3D is the url of the model's zip.
 */
public class Model3D {

    private String name;
    private String image;
    private String file3D;

    public Model3D() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFile3D() {
        return file3D;
    }
}
