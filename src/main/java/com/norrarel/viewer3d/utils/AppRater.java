/*
 * The setters configure an AppRater before show() is called. show() keeps the launch count, the
 * first launch time and the stop flag in the private apprater preferences, so that state survives
 * restarts and the tests can preset it. Limits that are never set stay zero, which makes the very
 * first call already due.
 */
package com.norrarel.viewer3d.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once both the launch count and the days since the first launch are
 * reached, asks the user to rate the app. "Later" asks again on a later launch; rating or
 * "No, Thanks" ends the asking.
 */
public class AppRater {

    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";

    private final Activity activity;
    private int daysBeforePrompt;
    private int launchesBeforePrompt;
    private String title, message, rate, later, never;
    private String targetUri;

    public AppRater(Activity activity) {
        this.activity = activity;
    }

    public void setDaysBeforePrompt(int days) {
        daysBeforePrompt = days;
    }

    public void setLaunchesBeforePrompt(int launches) {
        launchesBeforePrompt = launches;
    }

    public void setPhrases(String title, String message, String rate, String later, String never) {
        this.title = title;
        this.message = message;
        this.rate = rate;
        this.later = later;
        this.never = never;
    }

    public void setTargetUri(String uri) {
        targetUri = uri;
    }

    /**
     * Counts this launch, then shows the dialog when it is due.
     */
    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
            return;
        // The current launch is counted before the check, so with a limit of 4 the dialog can
        // first appear on the fourth call.
        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // Zero means no first launch is stored yet, so this call becomes the first launch and is
        // saved together with the count.
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // 24L keeps the product in long arithmetic. With days set to 2 the wait is 2 × 86,400,000
        // = 172,800,000 ms after the first launch.
        if (launches >= launchesBeforePrompt
                && System.currentTimeMillis() >= firstLaunch + daysBeforePrompt * 24L * 60 * 60 * 1000) {
            // The neutral "Later" button stores nothing, so the next launch that meets both limits
            // asks again.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(rate, (dialog, which) -> {
                        // Rating sets the stop flag before starting the store activity, so the
                        // prompt ends even if that start throws.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUri)));
                    })
                    .setNeutralButton(later, null)
                    .setNegativeButton(never, (dialog, which) -> prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply())
                    .show();
        }
    }
}
