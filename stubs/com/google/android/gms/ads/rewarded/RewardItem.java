// Stand-in for the Mobile Ads reward, handed to the reward listener by the stand-in RewardedAd. It
// carries no amount or type, as the app grants its own configured hints and reads neither.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
