// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), an ad service not
// rebuilt here: initialize does nothing, since the stand-in ads need no setup.
package com.google.android.gms.ads;

import android.content.Context;

import androidx.annotation.NonNull;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(@NonNull Context context) {
    }
}
