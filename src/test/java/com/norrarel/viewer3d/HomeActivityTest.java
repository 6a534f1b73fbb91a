/*
 * Drives the home screen under Robolectric, using a database that TestData builds from a JSON
 * string. The tests check the dashboard list, category navigation, the offline toast, fragment
 * switching and the rating prompt. The rater tests share the apprater preferences that AppRater
 * reads, so they preset or backdate its keys instead of waiting.
 */
package com.norrarel.viewer3d;

import static com.norrarel.viewer3d.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrarel.viewer3d.activities.ModelsList;
import com.norrarel.viewer3d.fragments.DashboardFragment;
import com.norrarel.viewer3d.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // There are two categories, c1 and c2, so the dashboard list should show exactly two
        // cards, Chairs first.
        TestData.database(tmp, "{'categories': {'c1': {'name': 'Chairs', 'image': 'file:///none/chairs.png'},"
                + " 'c2': {'name': 'Tables', 'image': 'file:///none/tables.png'}}}");
    }

    @Test
    public void startShowsTheDashboardWithTheCategories() {
        HomeActivity activity = TestData.home();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof DashboardFragment);
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Chairs", ((TextView) categories.getChildAt(0).findViewById(R.id.menu_name)).getText().toString());
        assertEquals("Tables", ((TextView) categories.getChildAt(1).findViewById(R.id.menu_name)).getText().toString());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // Starting home must also have created the default notification channel.
        assertNotNull(context.getSystemService(NotificationManager.class)
                .getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void aCategoryTapOpensItsModels() {
        HomeActivity activity = TestData.home();
        RecyclerView categories = activity.findViewById(R.id.recycler_view);

        // The second card is c2, so its key must travel in the CategoryId extra.
        categories.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModelsList.class.getName(), started.getComponent().getClassName());
        assertEquals("c2", started.getStringExtra("CategoryId"));
    }

    @Test
    public void offlineTheDashboardAsksForAConnection() {
        // A null active network reads as offline: the toast appears and the list never gets an
        // adapter.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity activity = TestData.home();

        assertEquals("Please check your connection!!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void homeBringsTheDashboardBackAfterSetting() {
        HomeActivity activity = TestData.home();

        TestData.tapNavigation(activity, "Setting");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);
        // Home must put a DashboardFragment back into the frame that the settings fragment took.
        TestData.tapNavigation(activity, "Home");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof DashboardFragment);
    }

    /**
     * Scans every shown dialog and keeps the last one titled as the rating prompt, since other
     * dialogs may be shown too. A null result means no prompt was shown.
     */
    private AlertDialog raterDialog() {
        AlertDialog rater = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Rate 3D Model Viewer".contentEquals(shadowOf((AlertDialog) dialog).getTitle()))
                rater = (AlertDialog) dialog;
        }
        return rater;
    }

    @Test
    public void theRaterAsksFromTheFourthLaunchTwoDaysAfterTheFirst() {
        // All four launches fall on the first day, so the time condition keeps the prompt away
        // whatever the count.
        for (int launch = 1; launch <= 4; launch++) TestData.home();
        assertNull("4 launches on the first day", raterDialog());

        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Moves the first launch back by two days and one minute, so the fifth launch satisfies
        // both limits.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L - 60000).apply();
        TestData.home();
        AlertDialog rater = raterDialog();
        assertNotNull("5th launch, 2 days on", rater);

        // Later only dismisses the dialog and leaves no flag behind.
        rater.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Clearing the shown list makes raterDialog find only a prompt from the next launch, not
        // the one already answered.
        ShadowDialog.getShownDialogs().clear();
        TestData.home();
        rater = raterDialog();
        assertNotNull("Later asks again", rater);

        // No, Thanks stores dontshowagain, so the following launch returns before anything is
        // counted.
        rater.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowDialog.getShownDialogs().clear();
        TestData.home();
        assertNull("No, Thanks never asks again", raterDialog());
    }

    @Test
    public void rateNowOpensTheTargetUri() {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The stored count of 3 becomes 4 with this launch. A first launch 1 ms after the epoch
        // lies far past any wait, so the prompt shows at once.
        prefs.edit().putLong("launch_count", 3).putLong("date_firstlaunch", 1).apply();
        HomeActivity activity = TestData.home();

        raterDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The positive button must open the store page of the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.norrarel.viewer3d", started.getDataString());
    }
}
