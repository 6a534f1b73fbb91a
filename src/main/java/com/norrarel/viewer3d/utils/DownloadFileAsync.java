/*
 * Runs as an AsyncTask. onPreExecute shows a horizontal, non-cancelable progress dialog on the
 * main thread. doInBackground then copies the url's stream to path on a worker thread and
 * publishes percentages along the way. Finally, onPostExecute closes the dialog and either calls
 * PostDownload with the file or shows a toast. Only the first url passed to execute() is used.
 */
package com.norrarel.viewer3d.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the url given to execute() to path while a progress dialog shows the message. A
 * finished download is handed to PostDownload; a failed one only closes the dialog and toasts.
 */
@SuppressWarnings("deprecation")
public class DownloadFileAsync extends AsyncTask<String, Integer, Boolean> {

    private static final String TAG = "DownloadFileAsync";
    private final String path;
    private final Context context;
    private final PostDownload callback;
    private final String message;
    /**
     * The dialog is created in onPreExecute and used by the later callbacks, so the task must be
     * started through execute() rather than by calling doInBackground alone.
     */
    private ProgressDialog progressDialog;

    public interface PostDownload {
        void downloadDone(File file);
    }

    public DownloadFileAsync(String path, Context context, PostDownload callback, String message) {
        this.path = path;
        this.context = context;
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            URLConnection connection = new URL(urls[0]).openConnection();
            // The length is -1 when the server sends none; then no progress is published and the
            // bar stays at zero.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    // The multiplication happens in long, so large files do not overflow; for
                    // example, 3,000 of 12,000 bytes gives 25.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Download failed: " + urls[0], e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        progressDialog.dismiss();
        if (done) {
            // The callback gets a File for path, which is the same location the bytes were written
            // to.
            callback.downloadDone(new File(path));
        } else {
            Toast.makeText(context, "Download failed!", Toast.LENGTH_SHORT).show();
        }
    }
}
