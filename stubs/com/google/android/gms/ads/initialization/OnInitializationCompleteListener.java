// Stand-in for the Mobile Ads initialization listener: called (posted to the main looper) by the
// stand-in MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
