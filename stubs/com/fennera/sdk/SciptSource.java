// Stand-in for the Fennera ad network's SDK class SciptSource (the ad server and its SDK can't be
// had here). It answers the HTML page a script interstitial loads. The ad network's scripts can't
// be had, so the page carries none: it only writes to the console the adapter-failure message the
// dialog's WebChromeClient listens for ("AdapterFailCallback_" + script number), so a script ad
// ends as "no fill" like every other ad here.
package com.fennera.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class SciptSource {

    private SciptSource() {
    }

    public static String getFenneraScript(Context context, String scriptNo, String size) {
        return failurePage(scriptNo, size);
    }

    /** adapterArr is adapterType split at "_"; its first part is the script number. */
    public static String getMobMixerScript(Context context, String adapterType, String[] adapterArr) {
        String scriptNo = adapterArr != null && adapterArr.length > 0 ? adapterArr[0] : adapterType;
        return failurePage(scriptNo, adapterType);
    }

    private static String failurePage(String scriptNo, String info) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<script>console.log(" + JSONObject.quote("AdapterFailCallback_" + scriptNo) + ");</script>"
                + "<!-- " + String.valueOf(info).replace("--", "") + " -->"
                + "</body></html>";
    }
}
