/*
 * Checks where the app's screens send the user, with an empty database so every list stays empty.
 * It covers the bottom navigation of the home screen, the site behind each button of the 3D
 * modeling screen, the storage screen's size display and delete flow, and the rate and share menu
 * items. Activities are never really launched; each test reads the intents that Robolectric's
 * shadow recorded. The rate test registers handlers with the shadow package manager, which decides
 * whether the market link or the web link is used.
 */
package com.norrarel.viewer3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrarel.viewer3d.activities.SearchActivity;
import com.norrarel.viewer3d.activities.StorageManagementActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // An empty JSON object, so screens that read the database start without data.
        TestData.database(tmp, "{}");
    }

    @Test
    public void theBottomNavigationOpensEachPlace() {
        HomeActivity activity = TestData.home();

        TestData.tapNavigation(activity, "Recent Models");
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestData.tapNavigation(activity, "3D Modeling");
        assertEquals(a3dmodeling.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Setting starts no activity; the storage_management view is then found in the home
        // activity itself.
        TestData.tapNavigation(activity, "Setting");
        activity.findViewById(R.id.storage_management).performClick();
        assertEquals(StorageManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachModelingButtonOpensItsSite() {
        a3dmodeling activity = Robolectric.buildActivity(a3dmodeling.class).setup().get();
        assertEquals("3D Modeling", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        List<String> opened = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        // Buttons are gathered depth first in layout order, so the expected list below follows
        // their order in the layout.
        collectButtons(activity.findViewById(android.R.id.content), buttons);
        for (View button : buttons) {
            button.performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only its
            // own button's intent; a button that starts nothing would give null here.
            opened.add(shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // The first link comes from the activity's xOne_App_Link field; the last site is plain
        // http.
        assertEquals(Arrays.asList(activity.xOne_App_Link, "https://poly.cam", "https://free3d.com", "https://turbosquid.com",
                "https://sketchfab.com", "https://cgtrader.com", "https://grabcad.com", "http://cadnav.com"), opened);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first walk: it adds Button views and descends into other groups, never looks inside a
     * Button, and skips all other views.
     */
    private static void collectButtons(ViewGroup group, List<View> buttons) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) buttons.add(child);
            else if (child instanceof ViewGroup) collectButtons((ViewGroup) child, buttons);
        }
    }

    @Test
    public void storageShowsWholeMegabytesAndDeletesTheData() throws Exception {
        // The storage screen measures this folder and everything under it.
        File data = application.getExternalFilesDir("Viewer3D/");
        try (RandomAccessFile file = new RandomAccessFile(new File(data, "big.bin"), "rw")) {
            // 1,048,575 bytes shows as 0 MB, so the size is rounded down, yet the delete button is
            // still visible, so its visibility does not follow the shown number.
            file.setLength(1024 * 1024 - 1);
        }
        StorageManagementActivity activity = Robolectric.buildActivity(StorageManagementActivity.class).setup().get();
        assertEquals("0 MB", ((TextView) activity.findViewById(R.id.storageTxt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.DeleteButton).getVisibility());

        new File(data, "Models/CHAIR").mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(data, "Models/CHAIR/chair.obj"), "rw")) {
            // The folder now holds 1,048,575 + 1,048,577 = 2,097,152 bytes, which is exactly 2 MB.
            file.setLength(1024 * 1024 + 1);
        }
        // A fresh activity is built to read the new total.
        activity = Robolectric.buildActivity(StorageManagementActivity.class).setup().get();
        assertEquals("2 MB", ((TextView) activity.findViewById(R.id.storageTxt)).getText().toString());
        activity.findViewById(R.id.DeleteButton).performClick();
        // Deletion waits for the confirmation dialog's continue button; the one-second idle lets
        // delayed work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The Models folder is gone, and the screen reads 0 MB with the delete button hidden.
        assertFalse(new File(data, "Models").exists());
        assertEquals("0 MB", ((TextView) activity.findViewById(R.id.storageTxt)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.DeleteButton).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A package name plus a Main activity in it is enough for the shadow package manager to report
     * an intent as resolvable.
     */
    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        return info;
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPageAndShareAChooser() {
        HomeActivity activity = TestData.home();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.rate_app));
        // With checks on, starting an intent that has no registered handler throws
        // ActivityNotFoundException, so the app must fall back to a link that resolves.
        shadowOf(application).checkActivities(true);
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.norrarel.viewer3d")), handler("com.example.browser"));

        // Only the web link resolves, so rating opens it.
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals("http://play.google.com/store/apps/details?id=com.norrarel.viewer3d",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.norrarel.viewer3d")), handler("com.example.market"));
        // Once the market link resolves too, it is chosen over the web page.
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=com.norrarel.viewer3d", shadowOf(activity).getNextStartedActivity().getDataString());

        // Checks are turned off so that the chooser, which has no registered handler, is simply
        // recorded.
        shadowOf(application).checkActivities(false);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.norrarel.viewer3d"));
    }
}
