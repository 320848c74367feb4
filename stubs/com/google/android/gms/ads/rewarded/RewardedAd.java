// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded), an ad service
// not rebuilt here. load hands a RewardedAd for the given ad unit to onAdLoaded at once (an empty
// ad unit id fails with LoadAdError code 1, invalid request). show plays nothing: it calls the
// FullScreenContentCallback's onAdShowedFullScreenContent, then the earned-reward listener, then
// onAdDismissedFullScreenContent. An ad is shown once; a second show does nothing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull RewardedAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: missing ad unit ID."));
            return;
        }
        // onAdLoaded runs before load returns, unlike the real SDK, which loads over the network
        // and calls back later on the main thread.
        loadCallback.onAdLoaded(new RewardedAd(adUnitId));
    }

    @Nullable
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (shown) {
            return;
        }
        shown = true;
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        onUserEarnedRewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public String toString() {
                return "RewardItem(" + adUnitId + ")";
            }
        });
        callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
