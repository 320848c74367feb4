// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), an ad service not
// rebuilt here: the banner events the app overrides, all empty by default. The stand-in AdView
// calls onAdLoaded for each loadAd; nobody clicks a stand-in ad, so onAdClicked is not called.
package com.google.android.gms.ads;

/**
 * The real class also has onAdFailedToLoad, onAdOpened and onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
