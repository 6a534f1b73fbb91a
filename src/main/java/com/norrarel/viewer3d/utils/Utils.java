/*
 * Logs at debug level; the empty-string prefix turns a null message into the text null.
 */
package com.norrarel.viewer3d.utils;

import android.util.Log;

public class Utils {

    public static void LOG(String tag, String message) {
        Log.d(tag, "" + message);
    }
}
