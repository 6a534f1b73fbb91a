/*
 * Reads Collada XML into a flat list of triangles, and lists the image files a document names.
 * load parses the whole document, then for each mesh first gathers its float sources and the
 * vertices elements that map an id to a position source, and only afterwards walks its triangles
 * and polylist elements, since these refer to sources by id. Each polygon is fanned into
 * triangles, and no colours are read, so the model carries none. parse, inputs, text and floats
 * are helpers shared by both public methods.
 */
package com.norrarel.engine3dviewer.services.collada;

import com.norrarel.engine3dviewer.model.Object3DData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Loads the triangles and polylists of Collada (.dae) meshes.
 */
public class ColladaLoader {

    /**
     * @return the file names of the images that the document names, in document order
     */
    public static List<String> getImages(InputStream stream) throws IOException {
        List<String> images = new ArrayList<>();
        NodeList list;
        try (InputStream in = stream) {
            // The stream is closed once the DOM is built; the node list lives on in the parsed
            // document, so reading it after the try block still works.
            list = parse(in).getElementsByTagName("image");
        }
        for (int i = 0; i < list.getLength(); i++) {
            NodeList from = ((Element) list.item(i)).getElementsByTagName("init_from");
            if (from.getLength() > 0) {
                // Collada 1.4 holds the path as text, 1.5 in a <ref> child: the text is the same.
                String path = from.item(0).getTextContent().trim();
                // Keeps only what follows the last slash or backslash, so "textures\wood.png"
                // gives "wood.png"; with neither, both lastIndexOf calls give -1 and the whole
                // path is kept.
                images.add(path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1));
            }
        }
        return images;
    }

    public static Object3DData load(URI uri) throws IOException {
        Document document;
        try (InputStream stream = uri.toURL().openStream()) {
            document = parse(stream);
        }
        List<float[]> triangles = new ArrayList<>();
        NodeList meshes = document.getElementsByTagName("mesh");
        for (int m = 0; m < meshes.getLength(); m++) {
            // The maps are rebuilt for each mesh, so ids are only looked up among the mesh's own
            // sources and vertices.
            Map<String, float[]> sources = new HashMap<>();
            Map<String, String> positions = new HashMap<>();
            List<Element> primitives = new ArrayList<>();
            // Only the mesh's direct children are scanned here, unlike the tag searches in the
            // helpers, which reach all descendants.
            for (Node child = meshes.item(m).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (!(child instanceof Element)) continue;
                Element element = (Element) child;
                switch (element.getTagName()) {
                    case "source":
                        // A source without a float_array is stored as an empty array.
                        sources.put(element.getAttribute("id"), floats(text(element, "float_array")));
                        break;
                    case "vertices":
                        for (Element input : inputs(element)) {
                            if (input.getAttribute("semantic").equals("POSITION"))
                                positions.put(element.getAttribute("id"), input.getAttribute("source").substring(1));
                        }
                        break;
                    case "triangles":
                    case "polylist":
                        // Primitives are kept for a second pass so that sources and vertices
                        // written after them are already known.
                        primitives.add(element);
                        break;
                }
            }
            for (Element primitive : primitives) {
                // stride is the number of indices each corner takes in p: one more than the
                // largest input offset, so inputs at offsets 0, 1 and 2 give 3.
                int stride = 0;
                int vertexOffset = 0;
                float[] source = null;
                for (Element input : inputs(primitive)) {
                    int offset = Integer.parseInt(input.getAttribute("offset"));
                    stride = Math.max(stride, offset + 1);
                    if (input.getAttribute("semantic").equals("VERTEX")) {
                        vertexOffset = offset;
                        // Two lookups lead from the vertices id to its position source id, then to
                        // the floats; either being unknown leaves source null.
                        source = sources.get(positions.get(input.getAttribute("source").substring(1)));
                    }
                }
                // A primitive whose VERTEX input can't be resolved adds no triangles.
                if (source == null) continue;
                float[] p = floats(text(primitive, "p"));
                // A triangles element has no vcount, so each of its polygons is taken as three
                // corners.
                float[] vcount = primitive.getTagName().equals("polylist") ? floats(text(primitive, "vcount")) : null;
                int polygons = Integer.parseInt(primitive.getAttribute("count"));
                // Each polygon is split into a fan of triangles around its first corner.
                for (int k = 0, start = 0; k < polygons; k++) {
                    // With vcount "4 3": the first polygon (start 0) gives corners (0,1,2) and
                    // (0,2,3), start moves to 4, and the second gives (4,5,6).
                    int corners = vcount == null ? 3 : (int) vcount[k];
                    for (int i = 2; i < corners; i++) {
                        float[] triangle = new float[9];
                        int[] fan = {start, start + i - 1, start + i};
                        for (int c = 0; c < 3; c++) {
                            // A corner's vertex index sits at corner * stride + vertexOffset in p;
                            // corner 5 with stride 2 and offset 0 reads p[10].
                            int index = (int) p[fan[c] * stride + vertexOffset];
                            // Positions are taken as three floats per vertex, so vertex index n
                            // starts at source[n * 3].
                            System.arraycopy(source, index * 3, triangle, c * 3, 3);
                        }
                        triangles.add(triangle);
                    }
                    start += corners;
                }
            }
        }
        return new Object3DData(triangles, null);
    }

    private static Document parse(InputStream stream) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup errors and malformed XML both surface as IOException, the one failure
            // callers already handle.
            throw new IOException("Not a Collada document", e);
        }
    }

    private static List<Element> inputs(Element parent) {
        List<Element> inputs = new ArrayList<>();
        NodeList list = parent.getElementsByTagName("input");
        for (int i = 0; i < list.getLength(); i++)
            inputs.add((Element) list.item(i));
        return inputs;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // A missing element reads as empty text, which floats turns into an empty array.
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static float[] floats(String text) {
        String trimmed = text.trim();
        // Needed because splitting an empty string gives one empty token, which Float.parseFloat
        // rejects.
        if (trimmed.isEmpty()) return new float[0];
        String[] tokens = trimmed.split("\\s+");
        float[] values = new float[tokens.length];
        for (int i = 0; i < tokens.length; i++)
            values[i] = Float.parseFloat(tokens[i]);
        return values;
    }
}
