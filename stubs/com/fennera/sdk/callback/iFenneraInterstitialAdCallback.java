// Stand-in for the Fennera ad network's SDK type iFenneraInterstitialAdCallback (the ad server and
// its SDK can't be had here). It is the listener InterstitialDialog reports to: load result with
// reason, clicks (Key.INTERSTITIAL_KEYCODE), opened and closed.
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraInterstitialAdCallback {

    void onLoadedAdInfo(boolean result, String errorStr);

    void onClickEvent(Key.INTERSTITIAL_KEYCODE keyCode);

    void onOpened();

    void onClosed();
}
