// Stand-in for the Mobile Ads rewarded load callback: the stand-in RewardedAd.load posts
// onAdLoaded with a new ad; nothing here fails a load.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
