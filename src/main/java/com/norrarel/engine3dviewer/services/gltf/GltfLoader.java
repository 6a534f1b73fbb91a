/*
 * Reads glTF 2.0 JSON into a list of triangles. load first decodes every buffer into a
 * little-endian ByteBuffer, from a base64 data uri or from a file found through ContentUtils
 * relative to the model; then for each triangle-list primitive it reads positions and indices
 * through read, which follows accessor, bufferView and buffer in turn. Primitives without indices
 * take their corners in order. No colours are kept, and JSON errors surface as IOException.
 */
package com.norrarel.engine3dviewer.services.gltf;

import android.util.Base64;

import com.norrarel.engine3dviewer.model.Object3DData;
import com.norrarel.engine3dviewer.util.android.ContentUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the triangle primitives of glTF 2.0 (.gltf) meshes, with their buffers embedded as data
 * uris or in files beside the model.
 */
public class GltfLoader {

    /**
     * glTF's mode value for a plain triangle list, also taken as the default when a primitive
     * omits mode.
     */
    private static final int TRIANGLES = 4;

    public static Object3DData load(URI uri) throws IOException {
        try {
            JSONObject gltf;
            try (InputStream stream = uri.toURL().openStream()) {
                gltf = new JSONObject(new String(IOUtils.toByteArray(stream), StandardCharsets.UTF_8));
            }
            JSONArray buffers = gltf.getJSONArray("buffers");
            ByteBuffer[] data = new ByteBuffer[buffers.length()];
            for (int i = 0; i < data.length; i++) {
                String bufferUri = buffers.getJSONObject(i).getString("uri");
                byte[] bytes;
                if (bufferUri.startsWith("data:")) {
                    // Decodes what follows the first comma, the base64 payload after the
                    // media-type header of a uri such as
                    // "data:application/octet-stream;base64,AAAA".
                    bytes = Base64.decode(bufferUri.substring(bufferUri.indexOf(',') + 1), Base64.DEFAULT);
                } else {
                    // A buffer file is looked up as ContentUtils finds related files: a picked
                    // document of that name, the current directory, or beside the model.
                    try (InputStream stream = ContentUtils.getInputStream(uri, bufferUri)) {
                        bytes = IOUtils.toByteArray(stream);
                    }
                }
                // glTF binary data is little-endian, so the order is set once here for every later
                // getFloat, getInt and getShort.
                data[i] = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            }

            List<float[]> triangles = new ArrayList<>();
            JSONArray meshes = gltf.getJSONArray("meshes");
            for (int m = 0; m < meshes.length(); m++) {
                JSONArray primitives = meshes.getJSONObject(m).getJSONArray("primitives");
                for (int p = 0; p < primitives.length(); p++) {
                    JSONObject primitive = primitives.getJSONObject(p);
                    // Points, lines, strips and fans are skipped.
                    if (primitive.optInt("mode", TRIANGLES) != TRIANGLES) continue;
                    double[] positions = read(gltf, data, primitive.getJSONObject("attributes").getInt("POSITION"));
                    double[] indices;
                    if (primitive.has("indices")) {
                        indices = read(gltf, data, primitive.getInt("indices"));
                    } else {
                        // Positions hold three numbers a vertex, so length / 3 vertices are taken
                        // in order 0, 1, 2 and so on, every three forming a triangle.
                        indices = new double[positions.length / 3];
                        for (int i = 0; i < indices.length; i++) indices[i] = i;
                    }
                    // The i + 2 bound drops a trailing group of fewer than three indices.
                    for (int i = 0; i + 2 < indices.length; i += 3) {
                        float[] triangle = new float[9];
                        for (int j = 0; j < 9; j++)
                            triangle[j] = (float) positions[(int) indices[i + j / 3] * 3 + j % 3];
                        triangles.add(triangle);
                    }
                }
            }
            return new Object3DData(triangles, null);
        } catch (JSONException e) {
            throw new IOException("Not a glTF 2.0 document", e);
        }
    }

    /**
     * Reads every component of an accessor: floats, or unsigned bytes, shorts and ints.
     */
    private static double[] read(JSONObject gltf, ByteBuffer[] data, int index) throws JSONException {
        JSONObject accessor = gltf.getJSONArray("accessors").getJSONObject(index);
        JSONObject view = gltf.getJSONArray("bufferViews").getJSONObject(accessor.getInt("bufferView"));
        ByteBuffer buffer = data[view.getInt("buffer")];
        String type = accessor.getString("type");
        // SCALAR has one component; for VEC2, VEC3 and VEC4 the digit at index 3 gives the count.
        int components = type.equals("SCALAR") ? 1 : type.charAt(3) - '0';
        int componentType = accessor.getInt("componentType");
        // Code 5121 (unsigned byte) takes one byte, 5123 (unsigned short) two, and the rest four.
        int size = componentType == 5121 ? 1 : componentType == 5123 ? 2 : 4;
        // Without byteStride elements are packed: a VEC3 of floats takes 3 * 4 = 12 bytes.
        int stride = view.optInt("byteStride", components * size);
        // The view's offset into the buffer and the accessor's offset into the view add up.
        int offset = view.optInt("byteOffset", 0) + accessor.optInt("byteOffset", 0);
        int count = accessor.getInt("count");
        double[] values = new double[count * components];
        for (int e = 0; e < count; e++) {
            for (int c = 0; c < components; c++) {
                // With offset 0, stride 12 and size 4, element 2's component 1 is at 0 + 24 + 4 =
                // 28.
                int position = offset + e * stride + c * size;
                switch (componentType) {
                    case 5126: values[e * components + c] = buffer.getFloat(position); break;
                    // Java reads these types signed; the masks make them unsigned, and the long
                    // mask keeps ints above 2^31 positive, which a double holds exactly.
                    case 5125: values[e * components + c] = buffer.getInt(position) & 0xFFFFFFFFL; break;
                    case 5123: values[e * components + c] = buffer.getShort(position) & 0xFFFF; break;
                    default: values[e * components + c] = buffer.get(position) & 0xFF; break;
                }
            }
        }
        return values;
    }
}
