package com.norrarel.engine3dviewer.model;

import java.util.List;

/**
 * A loaded model: its triangles, each as x, y, z of its three corners, and the colour of each
 * triangle's material (null where it has none).
 */
public class Object3DData {

    private final List<float[]> triangles;
    private final List<Integer> colors;

    public Object3DData(List<float[]> triangles, List<Integer> colors) {
        this.triangles = triangles;
        this.colors = colors;
    }

    public List<float[]> getTriangles() {
        return triangles;
    }

    public Integer getColor(int triangle) {
        return colors == null ? null : colors.get(triangle);
    }
}
