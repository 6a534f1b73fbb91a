package com.norrarel.engine3dviewer.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AssetUtils {

    public interface Callback {
        /**
         * @param path the chosen asset, as folder/file, or null when the dialog was cancelled
         */
        void onClick(String path);
    }

    /**
     * Lists the files of an assets folder whose names match fileRegex and hands the chosen one to
     * the callback. The message is not shown, as a list dialog has no room for one.
     */
    public static void createChooserDialog(Activity activity, String title, String message, String folder,
                                           String fileRegex, Callback callback) {
        List<String> files = new ArrayList<>();
        try {
            for (String file : activity.getAssets().list(folder)) {
                if (file.matches(fileRegex))
                    files.add(file);
            }
        } catch (IOException e) {
            Log.e("AssetUtils", "Cannot list assets/" + folder, e);
        }
        String[] items = files.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> callback.onClick(folder + "/" + items[which]))
                .setOnCancelListener(dialog -> callback.onClick(null))
                .show();
    }
}
