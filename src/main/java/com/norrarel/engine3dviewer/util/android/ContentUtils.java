package com.norrarel.engine3dviewer.util.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads models and the files they name. A related file is found, in this order, among the
 * documents the user picked for its name (addUri), in the current directory (setCurrentDir), or
 * beside the model itself.
 */
public class ContentUtils {

    private static final Map<String, Uri> documentsProvided = new HashMap<>();
    private static File currentDir;
    private static Context context;

    /**
     * The activity whose resolver and assets the reads go through.
     */
    public static void setThreadActivity(Activity activity) {
        context = activity.getApplicationContext();
    }

    /**
     * Makes the activity's assets readable as assets://package/path urls. A bundled model's
     * related files are then read beside it, not from an earlier opening's documents or folder.
     */
    public static void provideAssets(Activity activity) {
        setThreadActivity(activity);
        setCurrentDir(null);
    }

    public static void clearDocumentsProvided() {
        documentsProvided.clear();
    }

    public static void addUri(String name, Uri uri) {
        documentsProvided.put(name, uri);
    }

    /**
     * Starts an opening afresh: documents picked for an earlier model are dropped.
     */
    public static void setCurrentDir(File dir) {
        documentsProvided.clear();
        currentDir = dir;
    }

    public static Intent createGetContentIntent(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static InputStream getInputStream(Uri uri) throws IOException {
        if ("assets".equals(uri.getScheme())) {
            return context.getAssets().open(uri.getPath().substring(1));
        }
        if ("content".equals(uri.getScheme())) {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null)
                throw new IOException("Cannot open " + uri);
            return stream;
        }
        return new URL(uri.toString()).openStream();
    }

    /**
     * Opens the file that the model at modelUri names.
     */
    public static InputStream getInputStream(URI modelUri, String name) throws IOException {
        Uri provided = documentsProvided.get(name);
        if (provided != null) {
            return getInputStream(provided);
        }
        if (currentDir != null) {
            return new FileInputStream(new File(currentDir, name));
        }
        try {
            return modelUri.resolve(new URI(null, null, name, null)).toURL().openStream();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Cannot resolve " + name, e);
        }
    }
}
