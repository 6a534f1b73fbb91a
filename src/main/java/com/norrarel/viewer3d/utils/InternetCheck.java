/*
 * Delegates the connectivity check to Common.isNetworkAvailable and returns its answer unchanged.
 */
package com.norrarel.viewer3d.utils;

import android.content.Context;

import com.norrarel.viewer3d.Common.Common;

public class InternetCheck {

    public static boolean isInternetAvailable(Context context) {
        return Common.isNetworkAvailable(context);
    }
}
