// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (com.google.android.gms.ads), an ad
// service's callback: the stand-in RewardedAd.show calls it once, as if the ad was watched through.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(@NonNull RewardItem rewardItem);
}
