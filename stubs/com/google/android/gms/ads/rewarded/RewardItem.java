// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms.ads.rewarded), an ad
// service's reward: the parameter type of OnUserEarnedRewardListener. The app reads no member of it
// (it grants its own 100 coins), and the reward's amount and type live in the ad network's unit
// settings, which are not here, so the stand-in declares none.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
