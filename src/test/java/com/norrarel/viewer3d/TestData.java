package com.norrarel.viewer3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the host does for the tests: the stand-in database's file, Picasso's provider, the looper.
 */
final class TestData {

    /** Writes the database (single quotes stand for double ones) and points the stand-in at it. */
    static void database(TemporaryFolder tmp, String json) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", file.getPath());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norrarel.viewer3d.com.squareup.picasso");
    }

    /** Writes a zip of name, content pairs; a name ending in / is a folder. */
    static File zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Starts the launcher activity and lets its first posts run. */
    static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bottom navigation's button with that name. */
    static void tapNavigation(Activity activity, String name) {
        ViewGroup navigation = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            View item = navigation.getChildAt(i);
            if (name.contentEquals(item.getContentDescription())) item.performClick();
        }
        idle();
    }
}
