// Stand-in for the Mobile Ads banner view: a plain FrameLayout (it is added to a container). The
// stand-in ad network always fills, so loadAd posts onAdLoaded and then onAdImpression to the
// listener on the main looper; the impression waits while the view is paused, and a destroyed view
// reports nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private boolean impressionPending;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("ad unit id already set");
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) throw new IllegalStateException("ad size already set");
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adRequest == null) throw new NullPointerException("adRequest");
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("set the ad unit id and ad size before loadAd");
        }
        if (destroyed) return;
        // No ad content is ever added as a child, so the banner shows nothing, unlike a filled
        // real one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (adListener != null) adListener.onAdLoaded();
                impressionPending = true;
                reportImpression();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        reportImpression();
    }

    public void destroy() {
        destroyed = true;
        impressionPending = false;
        removeAllViews();
    }

    private void reportImpression() {
        if (!impressionPending || paused || destroyed) return;
        impressionPending = false;
        if (adListener != null) adListener.onAdImpression();
    }
}
