// Stand-in for the Mobile Ads banner size: a height in dp. The anchored adaptive size is computed
// here from the width (15% of it, kept between 50 and 90 dp), as there is no ad server to pick one.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /**
     * Keeps only a height; the real BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize(50);

    final int height;

    public AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width * 0.15f);
        return new AdSize(Math.max(50, Math.min(90, height)));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
