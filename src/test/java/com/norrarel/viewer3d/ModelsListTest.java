/*
 * Drives the category screen under Robolectric against a JSON database that holds three models:
 * CHAIR and TABLE in category c1, and LAMP in c2, whose zip path does not exist. Each test opens
 * the activity with a category id, taps rows, their download areas or dialog cards, and runs the
 * main looper. It then checks the unpacked files under the external Viewer3D/Models folder, the
 * flags kept by Viewer3dDB, toasts, dialogs and the intent sent to the 3D viewer. Because setUp
 * makes downloads run inline, one idle() carries a download from tap to result, while locked rows
 * also need the clock moved three seconds.
 */
package com.norrarel.viewer3d;

import static com.norrarel.viewer3d.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.viewer3d.Database.Viewer3dDB;
import com.norrarel.viewer3d.activities.ModelViewActivity;
import com.norrarel.viewer3d.activities.ModelsList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ModelsListTest {

    /**
     * A fresh folder for each test holds the zips and the database file, so no state leaks between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The activity unpacks each model into a subfolder here named after its name field, for
     * example CHAIR.
     */
    private File models;
    /**
     * Set by open() and by the test that builds the activity step by step; every helper below
     * reads it.
     */
    private ModelsList activity;

    @Before
    public void setUp() throws Exception {
        // chair.zip holds the model file, an empty folder entry and a file two folders deep, so
        // unpacking must create nested parents; its file URI becomes m1's file3D.
        String chair = TestData.zip(tmp.newFile("chair.zip"), "chair.obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n", "parts/", "",
                "parts/legs/leg.stl", "solid").toURI().toString();
        // table.zip holds only its model file, for m2.
        String table = TestData.zip(tmp.newFile("table.zip"), "table.obj", "v 0 0 0\n").toURI().toString();
        // m3's file3D points at a missing file, so downloading LAMP in category c2 fails.
        TestData.database(tmp, "{'Models': {"
                + "'m1': {'name': 'CHAIR', 'image': 'file:///none.png', 'file3D': '" + chair + "', 'menuId': 'c1'},"
                + "'m2': {'name': 'TABLE', 'image': 'file:///none.png', 'file3D': '" + table + "', 'menuId': 'c1'},"
                + "'m3': {'name': 'LAMP', 'image': 'file:///none.png', 'file3D': 'file:///gone.zip', 'menuId': 'c2'}}}");
        models = RuntimeEnvironment.getApplication().getExternalFilesDir("Viewer3D/Models");
        // Each download runs at once on the main thread; its result still comes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Passes the category in the CategoryId extra and runs the full lifecycle, then idles so work
     * posted during startup, such as the first list data, has run before rows are read.
     */
    private void open(String categoryId) {
        activity = Robolectric.buildActivity(ModelsList.class, new Intent().putExtra("CategoryId", categoryId)).setup().get();
        idle();
    }

    /**
     * Index among the RecyclerView's attached children, which matches the adapter position only
     * while nothing has scrolled.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_models)).getChildAt(position);
    }

    /**
     * Clicks in the most recent dialog and then idles, so a download it starts has finished on
     * return; with no dialog shown this throws NullPointerException.
     */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Opens a new Viewer3dDB each time and closes it, so the answer reflects whatever the activity
     * has written so far.
     */
    private boolean downloaded(String key) {
        try (Viewer3dDB db = new Viewer3dDB(activity)) {
            return db.isDownloaded(key);
        }
    }

    @Test
    public void theFirstModelDownloadsUnpacksAndOpens() {
        open("c1");
        // Only m1 and m2 have menuId c1, so the list has two rows.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_models)).getAdapter().getItemCount());

        // The first row downloads without an ad, so one idle completes download and unpack.
        row(0).findViewById(R.id.download_layout).performClick();
        idle();

        File folder = new File(models, "CHAIR");
        assertTrue(new File(folder, "chair.obj").isFile());
        assertTrue(new File(folder, "parts/legs/leg.stl").isFile());
        // The downloaded archive must not remain in the model folder once it is unpacked.
        assertFalse(new File(folder, "model_build.zip").exists());
        assertTrue(downloaded("m1"));
        // Downloading one model must not flag the other one in the same category.
        assertFalse(downloaded("m2"));
        // A downloaded row hides its download area; later tests use this to tell a downloaded row.
        assertEquals(View.GONE, row(0).findViewById(R.id.download_layout).getVisibility());
        assertEquals("CHAIR was unpacked", ShadowToast.getTextOfLatestToast());

        // With the flag set and the folder present, the tap starts the viewer with a file URI to
        // the .obj and with immersiveMode passed as the string "true".
        row(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("file://" + new File(folder, "chair.obj").getAbsolutePath(), viewer.getStringExtra("uri"));
        assertEquals("true", viewer.getStringExtra("immersiveMode"));
        // Building the viewer from that intent checks that it titles itself from the file name and
        // hides the status bar.
        ModelViewActivity view = Robolectric.buildActivity(ModelViewActivity.class, viewer).setup().get();
        assertEquals("chair.obj", view.getTitle().toString());
        assertFalse(view.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
    }

    @Test
    public void laterModelsDownloadAfterTheCountdownAndTheRewardedAd() {
        open("c1");
        // m2 is locked: the tap starts a countdown instead of a download, so nothing is recorded
        // yet.
        row(1).findViewById(R.id.download_layout).performClick();
        idle();
        assertFalse(downloaded("m2"));

        // Moving the main looper three seconds ahead lets the countdown finish before the watch-ad
        // card is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(R.id.watch_ad_card);

        assertTrue(downloaded("m2"));
        assertTrue(new File(models, "TABLE/table.obj").isFile());
    }

    @Test
    public void anAdThatFailedToLoadIsAskedForAgainByTheNextUnlock() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No connection while onCreate runs, so anything loaded there happens offline; the
        // connection is restored before start so that the later unlock can load again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<ModelsList> start = Robolectric.buildActivity(ModelsList.class, new Intent().putExtra("CategoryId", "c1")).create();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Completes the rest of what setup() would do.
        activity = start.start().postCreate(null).resume().visible().get();
        idle();

        row(1).findViewById(R.id.download_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The download succeeding shows that the unlock loaded an ad anew rather than relying on
        // the failed attempt.
        tap(R.id.watch_ad_card);

        assertTrue(downloaded("m2"));
    }

    @Test
    public void withoutAConnectionTheAdIsNotOffered() {
        open("c1");
        // The connection is removed only after the screen is up, so only the unlock path sees the
        // device offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The latest dialog before the tap, possibly null; if it is still the latest afterwards,
        // no ad dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();

        row(1).findViewById(R.id.download_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedDownloadRecordsNothing() {
        open("c2");
        // The single row is LAMP, whose archive is missing.
        row(0).findViewById(R.id.download_layout).performClick();
        idle();

        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded("m3"));
        // Whatever dialog the download showed must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aModelTapNeedsTheModelAndItsFolder() {
        open("c1");
        row(1).performClick();
        assertEquals("Unlock model to view in 3D", ShadowToast.getTextOfLatestToast());

        // Flags m1 without any files on disk, so the missing folder makes the tap offer a fresh
        // download through watch_ad_card2.
        new Viewer3dDB(activity).addToDownloads("m1");
        row(0).performClick();
        idle();
        tap(R.id.watch_ad_card2);

        assertTrue(new File(models, "CHAIR/chair.obj").isFile());
    }

    @Test
    public void aSearchResultDownloadsAsItselfAndAnEmptyCategorySaysSo() {
        open("c1");
        assertEquals(View.GONE, activity.findViewById(R.id.info_text).getVisibility());

        // The search field is the first child of searchBar; onEditorAction(0) submits the query.
        TextView search = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.searchBar)).getChildAt(0);
        search.setText("table");
        search.onEditorAction(0);
        idle();
        // TABLE is now in row 0 although it is the second model in c1.
        assertEquals("TABLE", ((TextView) row(0).findViewById(R.id.model_name)).getText().toString());
        row(0).findViewById(R.id.download_layout).performClick();
        // The result still goes through the ad, and it must record its own key m2, not m1, which
        // sits at the same row position in the category.
        tap(R.id.watch_ad_card);

        assertTrue(downloaded("m2"));
        assertFalse(downloaded("m1"));
        // Searching again rebinds the row, which now shows TABLE as downloaded.
        search.onEditorAction(0);
        idle();
        assertEquals(View.GONE, row(0).findViewById(R.id.download_layout).getVisibility());
        row(0).performClick();
        assertEquals("file://" + new File(models, "TABLE/table.obj").getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // No model has menuId c9, so the empty-list message shows.
        open("c9");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_text).getVisibility());
    }
}
