// Stand-in for the Fennera ad network's SDK class Key (the ad server and its SDK can't be had here).
// It answers only the two enums the SDK code uses: the interstitial types (their names are what
// SpManager stores under "Key.INTERSTITIAL_POPUP_TYPE") and the click codes sent to
// iFenneraInterstitialAdCallback.onClickEvent.
package com.fennera.sdk;

public final class Key {

    private Key() {
    }

    public enum INTERSTITIAL_TYPE {
        FULL,
        SHORTCUT,
        SMALL
    }

    public enum INTERSTITIAL_KEYCODE {
        ADCLICK,
        CLOSE
    }
}
