package com.norrarel.viewer3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host, the way a launcher does, and prints what its first
 * screen shows. It does the host's part only: it names the stand-in database file, installs
 * Picasso's provider (Robolectric installs none) and lets the main looper run.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("firebase.database") == null)
            System.setProperty("firebase.database", "stubs/database.json");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norrarel.viewer3d.com.squareup.picasso");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
        ViewGroup navigation = activity.findViewById(R.id.nav_view);
        StringBuilder nav = new StringBuilder("Bottom navigation:");
        for (int i = 0; i < navigation.getChildCount(); i++)
            nav.append(" [").append(navigation.getChildAt(i).getContentDescription()).append(']');
        System.out.println(nav);
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        System.out.println("Dashboard categories (" + categories.getAdapter().getItemCount() + "):");
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = categories.getChildAt(i).findViewById(R.id.menu_name);
            System.out.println("  " + name.getText());
        }
    }
}
