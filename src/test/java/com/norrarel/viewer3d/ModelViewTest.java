/*
 * Opens ModelViewActivity directly on files written to a temporary folder. The tests check the
 * parsed triangles and colours of each loader, where related files are looked up, the failure path
 * and the bundled asset chooser. The last test calls the import helpers of the loaders without any
 * activity.
 */
package com.norrarel.viewer3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.norrarel.engine3dviewer.model.Object3DData;
import com.norrarel.engine3dviewer.services.collada.ColladaLoader;
import com.norrarel.engine3dviewer.services.wavefront.WavefrontLoader;
import com.norrarel.engine3dviewer.util.android.ContentUtils;
import com.norrarel.engine3dviewer.view.ModelSurfaceView;
import com.norrarel.viewer3d.activities.ModelViewActivity;
import com.norrarel.viewer3d.fragments.DashboardFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ModelViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestData.database(tmp, "{}");
        // The viewer is reached from the home screen, which sets the url handlers up.
        home = TestData.home();
        // Clears the picked documents and the current directory left by earlier code, since both
        // decide where related files come from.
        ContentUtils.clearDocumentsProvided();
        ContentUtils.setCurrentDir(null);
    }

    private File write(String name, byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private File write(String name, String text) throws Exception {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static ModelViewActivity view(String uri, String type) {
        // immersiveMode false keeps the system bars. type is added only when given, so null tests
        // the extension path.
        Intent intent = new Intent().putExtra("uri", uri).putExtra("immersiveMode", "false");
        if (type != null) intent.putExtra("type", type);
        return Robolectric.buildActivity(ModelViewActivity.class, intent).setup().get();
    }

    private static Object3DData model(ModelViewActivity activity) {
        return ((ModelSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getModel();
    }

    @Test
    public void anObjShowsItsTrianglesInItsMaterialColours() throws Exception {
        write("room.mtl", "newmtl wall\nKd 0 0 1\n");
        // There are five vertices. The last face uses -1, which counts back from the end to vertex
        // 5. The first face comes before usemtl and so gets no material.
        File obj = write("room.obj", "mtllib room.mtl\nv 0 0 0\nv 2 0 0\nv 2 2 0\nv 0 2 0\nv 0 0 5\n"
                + "f 1 2 3\nusemtl wall\nf 1/1/1 3/2/1 4/3/1 -1//1\n");

        ModelViewActivity activity = view(obj.toURI().toString(), "0");

        assertEquals("room.obj", activity.getTitle().toString());
        Object3DData model = model(activity);
        // One triangle comes from f 1 2 3 and two from the quad.
        assertEquals(3, model.getTriangles().size());
        // With no material there is no colour at all, rather than a default.
        assertNull(model.getColor(0));
        assertEquals(0xFF0000FF, (int) model.getColor(1));
        // The quad 1 3 4 5 is a fan around its first corner: (1 3 4) and (1 4 5).
        assertTrue(Arrays.equals(new float[]{0, 0, 0, 0, 2, 0, 0, 0, 5}, model.getTriangles().get(2)));
    }

    @Test
    public void relatedFilesComeFromPickedDocumentsThenTheCurrentDirectory() throws Exception {
        // There are three copies of box.mtl: red beside the obj, green in other, and blue in the
        // picked document.
        File obj = write("box.obj", "mtllib box.mtl\nusemtl m\nv 0 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 3\n");
        write("box.mtl", "newmtl m\nKd 1 0 0\n");
        File other = tmp.newFolder("other");
        Files.write(new File(other, "box.mtl").toPath(), "newmtl m\nKd 0 1 0\n".getBytes());
        Uri picked = Uri.parse("content://com.example.documents/document/9");
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream("newmtl m\nKd 0 0 1\n".getBytes()));

        ContentUtils.setCurrentDir(other);
        // Green: with a current directory set, the material comes from there, not from the obj's
        // own folder.
        assertEquals(0xFF00FF00, (int) model(view(obj.toURI().toString(), null)).getColor(0));
        ContentUtils.addUri("box.mtl", picked);
        // Blue: a document registered by name with addUri beats the current directory.
        assertEquals(0xFF0000FF, (int) model(view(obj.toURI().toString(), null)).getColor(0));
    }

    @Test
    public void stlLoadsAsciiAndBinary() throws Exception {
        File ascii = write("a.stl", "solid a\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0 0\nvertex 0 1 0\n"
                + "endloop\nendfacet\nendsolid a\n");
        // Binary STL layout: an 80-byte header, a little-endian triangle count, then 50 bytes per
        // triangle (12 for the normal, 36 for three vertices, 2 for the attribute). Here that is
        // 84 + 2 × 50 = 184 bytes.
        ByteBuffer binary = ByteBuffer.allocate(84 + 2 * 50).order(ByteOrder.LITTLE_ENDIAN);
        // Although the header starts with solid, the file must still load as binary.
        binary.put("solid but binary".getBytes()).position(80);
        binary.putInt(2);
        for (int t = 0; t < 2; t++) {
            // Skips the 12-byte normal to reach the vertices of triangle t.
            binary.position(84 + 50 * t + 12);
            // Vertex floats are t × 10 + i, so triangle 1 ends with 10 + 8 = 18, which the last
            // assertion reads.
            for (int i = 0; i < 9; i++) binary.putFloat(t * 10 + i);
        }
        File bin = write("b.stl", binary.array());

        assertTrue(Arrays.equals(new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}, model(view(ascii.toURI().toString(), "1")).getTriangles().get(0)));
        Object3DData model = model(view(bin.toURI().toString(), null));
        assertEquals(2, model.getTriangles().size());
        assertEquals(18f, model.getTriangles().get(1)[8], 0);
    }

    @Test
    public void colladaLoadsTrianglesAndPolylists() throws Exception {
        // The triangles block interleaves two inputs per corner, so only every second number in p
        // (offset 0) indexes positions, giving 0 1 2. The polylist quad 0 1 2 3 fans into (0 1 2)
        // and (0 2 3), for three triangles in all.
        File dae = write("shape.dae", "<COLLADA><library_geometries><geometry><mesh>"
                + "<source id='p'><float_array>0 0 0 1 0 0 1 1 0 0 1 0</float_array></source>"
                + "<vertices id='v'><input semantic='POSITION' source='#p'/></vertices>"
                + "<triangles count='1'><input semantic='VERTEX' source='#v' offset='0'/><input semantic='NORMAL' source='#n' offset='1'/>"
                + "<p>0 0 1 0 2 0</p></triangles>"
                + "<polylist count='1'><input semantic='VERTEX' source='#v' offset='0'/><vcount>4</vcount><p>0 1 2 3</p></polylist>"
                + "</mesh></geometry></library_geometries></COLLADA>");

        Object3DData model = model(view(dae.toURI().toString(), "2"));

        assertEquals(3, model.getTriangles().size());
        assertTrue(Arrays.equals(new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0}, model.getTriangles().get(0)));
        assertTrue(Arrays.equals(new float[]{0, 0, 0, 1, 1, 0, 0, 1, 0}, model.getTriangles().get(2)));
    }

    @Test
    public void gltfLoadsEmbeddedAndSeparateBuffers() throws Exception {
        // Four VEC3 float positions (componentType 5126 is FLOAT in glTF) in 48 bytes, embedded as
        // base64.
        ByteBuffer data = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}) data.putFloat(f);
        // Six unsigned shorts (5123) forming two triangles, stored in quad.bin beside the gltf
        // file.
        ByteBuffer indices = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        for (short i : new short[]{0, 1, 2, 0, 2, 3}) indices.putShort(i);
        // The second primitive has mode 1, which is lines in glTF, so only the first one yields
        // triangles: (0 1 2) and (0 2 3).
        String rest = "'bufferViews': [{'buffer': 0, 'byteLength': 48}, {'buffer': 1, 'byteLength': 12}],"
                + "'accessors': [{'bufferView': 0, 'componentType': 5126, 'count': 4, 'type': 'VEC3'},"
                + " {'bufferView': 1, 'componentType': 5123, 'count': 6, 'type': 'SCALAR'}],"
                + "'meshes': [{'primitives': [{'attributes': {'POSITION': 0}, 'indices': 1}, {'attributes': {'POSITION': 0}, 'mode': 1}]}]}";
        write("quad.bin", indices.array());
        // Single quotes are swapped for double quotes to make the text valid JSON.
        File gltf = write("quad.gltf", ("{'buffers': [{'uri': 'data:application/octet-stream;base64,"
                + Base64.getEncoder().encodeToString(data.array()) + "'}, {'uri': 'quad.bin'}]," + rest).replace('\'', '"'));

        Object3DData model = model(view(gltf.toURI().toString(), "3"));

        assertEquals(2, model.getTriangles().size());
        // The second triangle uses indices 0 2 3: (0,0,0), (1,1,0) and (0,1,0).
        assertTrue(Arrays.equals(new float[]{0, 0, 0, 1, 1, 0, 0, 1, 0}, model.getTriangles().get(1)));
    }

    @Test
    public void aModelThatCannotBeReadGivesAToast() throws Exception {
        // A text STL with no facets must finish the activity with the failure toast.
        ModelViewActivity activity = view(write("broken.stl", "solid nothing here").toURI().toString(), null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot load the model"));

        // Without a type, .txt maps to no loader, and a missing .obj fails while loading; both
        // must finish.
        assertTrue(view(write("notes.txt", "v 0 0 0").toURI().toString(), null).isFinishing());
        assertTrue(view(new File(tmp.getRoot(), "gone.obj").toURI().toString(), null).isFinishing());
    }

    @Test
    public void theBundledModelsOpenFromTheAssetChooser() {
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        dashboard.LoadFromAsset(null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists the three bundled models in this order.
        assertEquals(Arrays.asList("cube.obj", "pyramid.stl", "tetrahedron.dae"), Arrays.asList(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(0);

        Intent viewer = shadowOf(home).getNextStartedActivity();
        // Bundled models travel as assets uris without a type, so the viewer decides by extension.
        assertEquals("assets://com.norrarel.viewer3d/models/cube.obj", viewer.getStringExtra("uri"));
        assertNull(viewer.getStringExtra("type"));
        Object3DData model = model(Robolectric.buildActivity(ModelViewActivity.class, viewer).setup().get());
        // A cube is 6 faces of 2 triangles each, 12 in all; the last one, index 11, must carry the
        // cube's material colour.
        assertEquals(12, model.getTriangles().size());
        assertEquals(0xFF3366E6, (int) model.getColor(11));

        dashboard.LoadFromPath(null);
        // LoadFromPath goes to the system chooser instead of a dialog.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theImportRulesReadTheNamesThatModelsGive() throws Exception {
        // getMaterialLib skips the comment line, trims the surrounding spaces and keeps the space
        // inside the name.
        Uri withLib = Uri.fromFile(write("a.obj", "# model\n  mtllib   my materials.mtl  \nv 0 0 0\n"));
        assertEquals("my materials.mtl", WavefrontLoader.getMaterialLib(withLib));
        assertNull(WavefrontLoader.getMaterialLib(Uri.fromFile(write("b.obj", "v 0 0 0\n"))));
        // getTextureFile answers with the map_Kd file, not the map_Ka one that comes first.
        assertEquals("wood.png", WavefrontLoader.getTextureFile(Uri.fromFile(write("c.mtl", "newmtl w\nmap_Ka amb.png\nmap_Kd wood.png\n"))));
        assertNull(WavefrontLoader.getTextureFile(Uri.fromFile(write("d.mtl", "newmtl w\nKd 1 1 1\n"))));
        assertTrue(ColladaLoader.getImages(new ByteArrayInputStream("<COLLADA/>".getBytes())).isEmpty());
    }
}
