/*
 * Reads an STL model into triangles, telling binary from ascii by file size. Binary records are
 * read at fixed offsets, while ascii text is scanned for vertex keywords, three to a triangle. No
 * colours are kept.
 */
package com.norrarel.engine3dviewer.services.stl;

import com.norrarel.engine3dviewer.model.Object3DData;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads STL models, binary or ascii.
 */
public class STLLoader {

    public static Object3DData load(URI uri) throws IOException {
        byte[] data;
        try (InputStream stream = uri.toURL().openStream()) {
            data = IOUtils.toByteArray(stream);
        }
        List<float[]> triangles = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // A binary STL is an 80 byte header, the triangle count, then 50 bytes a triangle. An
        // ascii file may start with "solid" too, so its size tells the two apart.
        if (data.length >= 84 && 84 + 50L * (buffer.getInt(80) & 0xFFFFFFFFL) == data.length) {
            for (int offset = 84; offset < data.length; offset += 50) {
                float[] triangle = new float[9];
                for (int i = 0; i < 9; i++)
                    triangle[i] = buffer.getFloat(offset + 12 + 4 * i);
                triangles.add(triangle);
            }
        } else {
            // Facet normals are ignored, since only the three tokens after each "vertex" are read.
            String[] tokens = new String(data, StandardCharsets.US_ASCII).trim().split("\\s+");
            float[] triangle = new float[9];
            int corner = 0;
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].equals("vertex")) {
                    for (int j = 0; j < 3; j++)
                        triangle[corner * 3 + j] = Float.parseFloat(tokens[i + 1 + j]);
                    // A fresh array follows each stored triangle because the list keeps the old
                    // one; corners left over at the end are dropped.
                    if (++corner == 3) {
                        triangles.add(triangle);
                        triangle = new float[9];
                        corner = 0;
                    }
                }
            }
        }
        return new Object3DData(triangles, null);
    }
}
