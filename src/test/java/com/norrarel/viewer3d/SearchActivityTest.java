/*
 * Tests the screen that lists every model across all categories, and its search bar. setUp loads
 * three models that all point at one small zip, makes downloads run inline and starts the
 * activity, idling once. The first test downloads and opens CHAIR, then checks that a row rebound
 * to a locked model shows its lock again. It also checks that ModelsList agrees on what is
 * downloaded. The second test types a prefix, picks the suggestion and checks that the single
 * result asks for an ad.
 */
package com.norrarel.viewer3d;

import static com.norrarel.viewer3d.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.viewer3d.Database.Viewer3dDB;
import com.norrarel.viewer3d.activities.ModelsList;
import com.norrarel.viewer3d.activities.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // All three models share this zip, so only the folder named after each model keeps their
        // files apart.
        String chair = TestData.zip(tmp.newFile("chair.zip"), "chair.obj", "v 0 0 0\n").toURI().toString();
        TestData.database(tmp, "{'Models': {"
                + "'m1': {'name': 'CHAIR', 'image': 'file:///none.png', 'file3D': '" + chair + "', 'menuId': 'c1'},"
                + "'m2': {'name': 'TABLE', 'image': 'file:///none.png', 'file3D': '" + chair + "', 'menuId': 'c1'},"
                + "'m3': {'name': 'LAMP', 'image': 'file:///none.png', 'file3D': '" + chair + "', 'menuId': 'c2'}}}");
        // Work runs inline on the calling thread, but results still post to the looper, hence the
        // idle() after each tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_search);
    }

    @Test
    public void allModelsAreListedAndTheFirstDownloadsAndOpens() {
        // The list is not filtered by category, so all three models appear.
        assertEquals(3, list().getAdapter().getItemCount());

        // The second row needs the ad, so this tap records nothing, as the m2 assert below
        // confirms.
        list().getChildAt(1).findViewById(R.id.download_layout).performClick();
        idle();
        list().getChildAt(0).findViewById(R.id.download_layout).performClick();
        idle();

        File folder = new File(activity.getExternalFilesDir("Viewer3D/Models"), "CHAIR");
        assertTrue(new File(folder, "chair.obj").isFile());
        try (Viewer3dDB db = new Viewer3dDB(activity)) {
            assertTrue(db.isDownloaded("m1"));
            assertFalse(db.isDownloaded("m2"));
        }
        list().getChildAt(0).performClick();
        String chair = "file://" + new File(folder, "chair.obj").getAbsolutePath();
        assertEquals(chair, shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));

        // A row that scrolls away is bound again to another model.
        RecyclerView.ViewHolder recycled = list().getChildViewHolder(list().getChildAt(0));
        ((RecyclerView.Adapter) list().getAdapter()).bindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.download_layout).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.download_lock).getVisibility());

        // The model's category lists it as downloaded and opens the same files.
        ModelsList category = Robolectric.buildActivity(ModelsList.class, new Intent().putExtra("CategoryId", "c1")).setup().get();
        idle();
        ((RecyclerView) category.findViewById(R.id.recycler_models)).getChildAt(0).performClick();
        assertEquals(chair, shadowOf(category).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void typingSuggestsNamesAndTheSearchShowsTheExactOne() {
        ViewGroup searchBar = activity.findViewById(R.id.searchBar);
        TextView text = (TextView) searchBar.getChildAt(0);
        // Setting the text alone fills the suggestions; only TABLE matches "ta", so matching
        // ignores case.
        text.setText("ta");
        ViewGroup suggestions = (ViewGroup) searchBar.getChildAt(1);
        assertEquals(1, suggestions.getChildCount());
        assertEquals("TABLE", ((TextView) suggestions.getChildAt(0)).getText().toString());

        // Picking the suggestion runs the search for that name.
        suggestions.getChildAt(0).performClick();
        idle();

        assertEquals(1, list().getAdapter().getItemCount());
        View result = list().getChildAt(0);
        assertEquals("TABLE", ((TextView) result.findViewById(R.id.model_name)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        result.findViewById(R.id.download_layout).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // Although TABLE is now the only row, its download still opens a new dialog with the
        // watch-ad card.
        assertTrue(download != before && download.findViewById(R.id.watch_ad_card) != null);
    }
}
