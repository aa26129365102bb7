// Stand-in for the Mobile Ads native ad: carries no assets, as the stand-in ad network serves
// none; the stand-in AdLoader hands out instances, whose destroy() has nothing to release.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    protected NativeAd() {
    }

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
