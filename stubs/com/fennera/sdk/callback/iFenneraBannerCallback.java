// Stand-in for the Fennera ad network's SDK type iFenneraBannerCallback (the ad server and its SDK
// can't be had here). It is the listener a RectBannerView reports to: whether an ad loaded (with
// the reason when it did not) and clicks.
package com.fennera.sdk.callback;

public interface iFenneraBannerCallback {

    void onLoadedAdInfo(boolean result, String errorStr);

    void onAdClicked();
}
