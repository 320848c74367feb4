// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads), an ad
// service not rebuilt here: the full-screen events the app overrides, empty by default. The
// stand-in RewardedAd.show calls onAdShowedFullScreenContent, grants the reward, then calls
// onAdDismissedFullScreenContent.
package com.google.android.gms.ads;

/**
 * The real class also has onAdFailedToShowFullScreenContent and onAdClicked.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
