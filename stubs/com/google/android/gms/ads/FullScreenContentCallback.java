// Stand-in for the Mobile Ads full-screen callback: every callback does nothing unless overridden;
// the stand-in interstitial and rewarded ads call them on the main looper when shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
