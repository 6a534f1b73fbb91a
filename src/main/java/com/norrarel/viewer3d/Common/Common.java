/*
 * Holds app-wide state and a helper: a flag for showing ads and a check for a connected network.
 */
package com.norrarel.viewer3d.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Common {

    /**
     * True: the app shows its banner and rewarded ads.
     */
    public static boolean showAd = true;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no connectivity service counts as offline.
        if (connectivityManager == null)
            return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }
}
