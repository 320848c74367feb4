// Stand-in for the Fennera ad network's SDK class LogPrint (the ad server and its SDK can't be had
// here). It logs debug lines through android.util.Log, under the tag "FenneraSDK" or the one given.
package com.fennera.manager;

import android.util.Log;

public final class LogPrint {

    private static final String TAG = "FenneraSDK";

    private LogPrint() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
