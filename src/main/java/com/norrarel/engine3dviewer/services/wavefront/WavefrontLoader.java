/*
 * Reads Wavefront OBJ text line by line into triangles, each paired with the diffuse colour of the
 * material active when its face was read. Vertex lines are collected in order so faces can refer
 * to them by index; an mtllib line loads an MTL file through ContentUtils into a name-to-colour
 * map, and usemtl picks the current colour from it, so a usemtl naming a material not loaded yet
 * leaves the colour null. getMaterialLib and getTextureFile scan a file for one keyword's value
 * without loading the model.
 */
package com.norrarel.engine3dviewer.services.wavefront;

import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.norrarel.engine3dviewer.model.Object3DData;
import com.norrarel.engine3dviewer.util.android.ContentUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads Wavefront OBJ models, with the diffuse colours (Kd) of the materials they use.
 */
public class WavefrontLoader {

    /**
     * @return the material library that the OBJ names in its mtllib line, or null
     */
    public static String getMaterialLib(Uri uri) throws IOException {
        // The uri is opened as an asset, content or plain url; findValue closes the stream when
        // done.
        return findValue(ContentUtils.getInputStream(uri), "mtllib");
    }

    /**
     * @return the texture that the MTL names in its map_Kd line, or null
     */
    public static String getTextureFile(Uri uri) throws IOException {
        return findValue(ContentUtils.getInputStream(uri), "map_Kd");
    }

    private static String findValue(InputStream stream, String keyword) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 keeps the rest of the line, spaces included, as the value:
                // "mtllib my model.mtl" gives "my model.mtl". A keyword without a value is passed
                // over.
                String[] parts = line.trim().split("\\s+", 2);
                if (parts[0].equals(keyword) && parts.length == 2)
                    return parts[1];
            }
        }
        return null;
    }

    public static Object3DData load(URI uri) throws IOException {
        List<float[]> vertices = new ArrayList<>();
        List<float[]> triangles = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        Map<String, Integer> materials = new HashMap<>();
        // Stays null until a usemtl names a loaded material; faces read meanwhile get a null
        // colour.
        Integer color = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(uri.toURL().openStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A blank line splits to a single empty token, which matches no case.
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    case "v":
                        vertices.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                        break;
                    case "f":
                        // A polygon is split into a fan of triangles around its first corner.
                        float[] first = vertex(vertices, parts[1]);
                        for (int i = 3; i < parts.length; i++) {
                            float[] b = vertex(vertices, parts[i - 1]);
                            float[] c = vertex(vertices, parts[i]);
                            triangles.add(new float[]{first[0], first[1], first[2], b[0], b[1], b[2], c[0], c[1], c[2]});
                            // One entry is added per triangle, keeping colours index-aligned with
                            // triangles, which getColor(triangle) relies on.
                            colors.add(color);
                        }
                        break;
                    case "mtllib":
                        // Split with a limit of 2 so a library name with spaces stays whole; a
                        // later library's material replaces an earlier one of the same name.
                        materials.putAll(loadMaterials(uri, line.trim().split("\\s+", 2)[1]));
                        break;
                    case "usemtl":
                        // A name not in the map sets the colour back to null.
                        color = materials.get(parts[1]);
                        break;
                }
            }
        }
        return new Object3DData(triangles, colors);
    }

    /**
     * A face corner is v, v/vt, v//vn or v/vt/vn; v counts from 1, or back from the end if negative.
     */
    private static float[] vertex(List<float[]> vertices, String corner) {
        int index = Integer.parseInt(corner.split("/")[0]);
        // Index 1 gives the first vertex (list index 0); -1 gives the last vertex read so far.
        return vertices.get(index < 0 ? vertices.size() + index : index - 1);
    }

    /**
     * A material library that can't be read leaves the model without colours.
     */
    private static Map<String, Integer> loadMaterials(URI modelUri, String file) {
        Map<String, Integer> materials = new HashMap<>();
        // The library is found as other related files are: a picked document of that name, the
        // current directory, or beside the model.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ContentUtils.getInputStream(modelUri, file)))) {
            String name = null;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("newmtl")) {
                    name = parts[1];
                } else if (parts[0].equals("Kd") && name != null) {
                    // Kd's 0 to 1 components scale to 0 to 255: 0.5 gives round(127.5) = 128. A
                    // later Kd for the same material replaces the earlier.
                    materials.put(name, Color.rgb(Math.round(Float.parseFloat(parts[1]) * 255),
                            Math.round(Float.parseFloat(parts[2]) * 255), Math.round(Float.parseFloat(parts[3]) * 255)));
                }
            }
        } catch (IOException e) {
            // Materials parsed before a read failure are still returned.
            Log.w("WavefrontLoader", "Material library not read: " + file, e);
        }
        return materials;
    }
}
