// Stand-in for the Mobile Ads native ad view: a plain FrameLayout (it is placed in layout XML).
// The stand-in native ads carry no assets, so setting one on the view shows and keeps nothing.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the real view registers the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
