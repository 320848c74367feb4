// Stand-in for the Fennera ad network's SDK class SpManager (the ad server and its SDK can't be had
// here). It keeps the SDK's values in the app's SharedPreferences (file "FenneraSDK"). A missing
// string reads as "" (InterstitialDialog relies on a non-null answer), a missing long as 0, a
// missing boolean as false; getFloat(context) reads the stored dim amount, -1 when none is stored
// (the dialog then uses its own default).
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpManager {

    private static final String PREFS_NAME = "FenneraSDK";
    private static final String KEY_DIM_AMOUNT = "Key.DIM_AMOUNT";

    private SpManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static float getFloat(Context context) {
        return prefs(context).getFloat(KEY_DIM_AMOUNT, -1f);
    }
}
