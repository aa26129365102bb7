// Stand-in for the Mobile Ads interstitial: the stand-in ad network always fills, so load posts a
// new ad to the callback on the main looper. Showing an ad posts onAdDismissedFullScreenContent
// (there is no screen to close); an ad can be shown once, and a second show posts
// onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new NullPointerException("context, adUnitId, adRequest or loadCallback");
        }
        final InterstitialAd ad = new LoadedAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    private static final class LoadedAd extends InterstitialAd {
        /** The code the stand-in reports when an ad is shown a second time. */
        private static final int ERROR_CODE_AD_REUSED = 1;

        private FullScreenContentCallback callback;
        private boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            if (activity == null) throw new NullPointerException("activity");
            final FullScreenContentCallback callback = this.callback;
            Handler main = new Handler(Looper.getMainLooper());
            if (shown) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAdFailedToShowFullScreenContent(
                                    new AdError(ERROR_CODE_AD_REUSED));
                        }
                    }
                });
                return;
            }
            shown = true;
            // Dismissal is posted at once with nothing shown; the real ad stays full screen until
            // the user closes it.
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
