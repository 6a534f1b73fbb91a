/*
 * Walks the import flow from the home screen. It goes through the info dialog and the system
 * chooser, then one dialog and chooser round for each related file the model names. The flow ends
 * in a ModelViewActivity intent whose type extra encodes the format. The last test also downloads
 * a zipped model through ModelsList, to check that a material picked for one opening does not
 * carry into the next.
 */
package com.norrarel.viewer3d;

import static com.norrarel.viewer3d.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.engine3dviewer.model.Object3DData;
import com.norrarel.engine3dviewer.view.ModelSurfaceView;
import com.norrarel.viewer3d.activities.ModelViewActivity;
import com.norrarel.viewer3d.activities.ModelsList;
import com.norrarel.viewer3d.fragments.DashboardFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Importing a model from the device: the picker's answers are content uris, as a document
 * provider gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts with an empty database; only the last test swaps in a Models node.
        TestData.database(tmp, "{}");
        activity = TestData.home();
    }

    private static Uri document(String name, String text) {
        Uri uri = Uri.parse("content://com.example.documents/document/" + name);
        // A supplier gives a fresh stream on every open, so the same document can be read more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    /** Answers the picker that was started last; a null uri cancels it. */
    private void pick(Uri uri) {
        // Consuming the next for-result start also checks that it was a chooser, so a stray intent
        // fails here rather than later.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        // Idling runs whatever the result posted, so the next dialog or intent exists before the
        // caller looks for it.
        idle();
    }

    /** Taps a view of the dialog shown last. */
    private static void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    private void importFile(Uri model) {
        TestData.tapNavigation(activity, "centre");
        tap(R.id.got_it_card);
        pick(model);
    }

    private Intent viewerIntent(String type) {
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(type, viewer.getStringExtra("type"));
        return viewer;
    }

    /** The model that the viewer started by that intent shows. */
    private static Object3DData shown(Intent viewer) {
        // Builds a real viewer from the intent and reads the model off the ModelSurfaceView that
        // fills its content view.
        return ((ModelSurfaceView) ((android.view.ViewGroup) Robolectric.buildActivity(ModelViewActivity.class, viewer)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0)).getModel();
    }

    @Test
    public void anObjAsksForItsMaterialAndTextureThenTheViewerShowsIt() {
        // The quad 1 2 3 4 under material seat becomes two triangles, so index 1 is its second
        // half.
        Uri obj = document("chair.obj", "mtllib chair.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nusemtl seat\nf 1 2 3 4\n");
        importFile(obj);
        // A model with mtllib must stop at a dialog asking for the material before any viewer
        // starts.
        assertEquals("Select material file", ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(R.id.title).getText().toString());
        tap(R.id.continue_button);
        // The picked file is named picked.mtl, not chair.mtl, yet its red seat colour must reach
        // the model. So the pick is used for the name the model asked for.
        pick(document("picked.mtl", "newmtl seat\nKd 1 0 0\nmap_Kd seat.png\n"));
        tap(R.id.continue_button);
        // map_Kd in the picked material names seat.png, which is why a second dialog and chooser
        // follow.
        pick(document("seat.png", "png"));

        Intent viewer = viewerIntent("0");
        assertEquals(obj.toString(), viewer.getStringExtra("uri"));
        Object3DData model = shown(viewer);
        assertEquals(2, model.getTriangles().size());
        assertEquals(0xFFFF0000, (int) model.getColor(1));
    }

    @Test
    public void aCancelledMaterialOrImagePickOpensTheModelWithoutIt() {
        // Covers three paths where the last chooser is cancelled: an OBJ material, a DAE image
        // reached from the centre button, and the same DAE reached from the dashboard button. Each
        // must still start the viewer.
        importFile(document("chair.obj", "mtllib chair.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 3\n"));
        tap(R.id.continue_button);
        pick(null);
        viewerIntent("0");

        Uri dae = document("house.dae", "<COLLADA><library_images><image id='a'><init_from>wall.png</init_from></image></library_images></COLLADA>");
        importFile(dae);
        tap(R.id.continue_button);
        pick(null);
        viewerIntent("2");

        activity.findViewById(R.id.import_files).performClick();
        idle();
        tap(R.id.got_it_card);
        pick(dae);
        tap(R.id.continue_button);
        pick(null);
        viewerIntent("2");
    }

    @Test
    public void theDashboardAsksForEachImageADaeNamesAndOpensAGltf() {
        // Two images in two spellings: a relative path, and a Windows path inside ref. Each must
        // be asked for by its bare file name, with one dialog per image in document order.
        Uri dae = document("house.dae", "<COLLADA><library_images>"
                + "<image id='a'><init_from>textures/wall.png</init_from></image>"
                + "<image id='b'><init_from><ref>C:\\maps\\roof.jpg</ref></init_from></image>"
                + "</library_images></COLLADA>");
        activity.findViewById(R.id.import_files).performClick();
        idle();
        tap(R.id.got_it_card);
        pick(dae);
        assertTrue(ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(R.id.description).getText().toString().contains("wall.png"));
        tap(R.id.continue_button);
        pick(document("w.png", "png"));
        assertTrue(ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(R.id.description).getText().toString().contains("roof.jpg"));
        tap(R.id.continue_button);
        pick(document("r.png", "png"));

        assertEquals(dae.toString(), viewerIntent("2").getStringExtra("uri"));
        activity.findViewById(R.id.import_files).performClick();
        idle();
        tap(R.id.got_it_card);
        // A glTF starts the viewer right after the pick, with no continue tap in between.
        pick(document("scene.gltf", "{}"));
        viewerIntent("3");
    }

    @Test
    public void stlAndGltfOpenTheViewerAndOtherFilesNothing() {
        importFile(document("part.stl", "solid"));
        viewerIntent("1");
        importFile(document("scene.gltf", "{}"));
        viewerIntent("3");
        importFile(document("notes.txt", "text"));
        // Nothing was started after the picker that gave the .txt.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void dontShowAgainGoesStraightToThePicker() {
        // Ticking popup_check before got_it_card stores the choice, so the info dialog should not
        // come back.
        TestData.tapNavigation(activity, "centre");
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.popup_check)).setChecked(true);
        tap(R.id.got_it_card);
        shadowOf(activity).getNextStartedActivityForResult();
        Dialog formats = ShadowDialog.getLatestDialog();

        TestData.tapNavigation(activity, "centre");

        // No newer dialog appeared, so the second tap went straight to a chooser, which pick then
        // answers.
        assertEquals(formats, ShadowDialog.getLatestDialog());
        pick(document("part.stl", "solid"));
        viewerIntent("1");
    }

    @Test
    public void eachOpeningReadsItsOwnModelsMaterialWhateverWasOpenedBefore() throws Exception {
        String robot = "mtllib robot.mtl\nusemtl m\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n";
        importFile(document("robot.obj", robot));
        tap(R.id.continue_button);
        pick(document("picked.mtl", "newmtl m\nKd 1 0 0\n"));
        assertEquals(0xFFFF0000, (int) shown(viewerIntent("0")).getColor(0));

        // A zip holding the same OBJ and a robot.mtl that is blue (Kd 0 0 1).
        String zip = TestData.zip(tmp.newFile("robot.zip"), "robot.obj", robot, "robot.mtl", "newmtl m\nKd 0 0 1\n").toURI().toString();
        TestData.database(tmp, "{'Models': {'m1': {'name': 'ROBOT', 'image': 'file:///none.png', 'file3D': '" + zip + "', 'menuId': 'c1'}}}");
        // Makes AsyncTask work, such as the download, run inline on the calling thread, so idling
        // sees it finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ModelsList list = Robolectric.buildActivity(ModelsList.class, new Intent().putExtra("CategoryId", "c1")).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.recycler_models);
        // Tapping the download area fetches and unpacks the zip; the row tap that follows opens
        // the unpacked model.
        rows.getChildAt(0).findViewById(R.id.download_layout).performClick();
        idle();
        rows.getChildAt(0).performClick();
        // Blue proves the zip's own material won over the red one picked earlier.
        assertEquals(0xFF0000FF, (int) shown(shadowOf(list).getNextStartedActivity()).getColor(0));

        ((DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).LoadFromAsset(null);
        // LoadFromAsset(null) has shown the bundled-model chooser, and item 0 is the cube, whose
        // triangle 11 must keep its own colour.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0xFF3366E6, (int) shown(shadowOf(activity).getNextStartedActivity()).getColor(11));
    }
}
