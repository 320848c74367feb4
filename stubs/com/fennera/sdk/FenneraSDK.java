// Stand-in for the Fennera ad network's SDK class FenneraSDK (the ad server and its SDK can't be had
// here). The app creates it once with its media code; get(context) answers that instance (null
// until it is created), which InterstitialDialog waits for. Nothing is registered with a server.
package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.LogPrint;

public class FenneraSDK {

    private static volatile FenneraSDK instance;

    private final String mediaCode;

    public FenneraSDK(Context context, String mediaCode) {
        this.mediaCode = mediaCode;
        instance = this;
        LogPrint.d("FenneraSDK created for media code " + mediaCode + " (no ad server)");
    }

    public static FenneraSDK get(Context context) {
        return instance;
    }
}
