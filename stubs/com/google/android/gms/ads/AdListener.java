// Stand-in for the Mobile Ads banner/native listener: every callback does nothing unless
// overridden; the stand-in AdView and AdLoader call them on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
