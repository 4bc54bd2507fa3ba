/*
 * Two static checks: whether the active network is connected, and whether a string holds anything
 * beyond whitespace.
 */
package com.fenrovio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline; MainActivityTest
        // goes offline this way.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True for a string with content; null, "" and blank strings are false.
     */
    public static boolean validateString(String value) {
        return value != null && value.trim().length() > 0;
    }
}
