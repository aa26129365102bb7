// Stand-in for the Mobile Ads reward listener: the stand-in RewardedAd calls it once per show.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
