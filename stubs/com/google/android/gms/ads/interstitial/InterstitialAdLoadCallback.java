// Stand-in for the Mobile Ads interstitial load callback: the stand-in InterstitialAd.load posts
// onAdLoaded with a new ad; nothing here fails a load.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
