package com.norrarel.viewer3d.Model;

/**
 * One child of the "categories" node.
 */
public class Category {

    private String name;
    private String image;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
