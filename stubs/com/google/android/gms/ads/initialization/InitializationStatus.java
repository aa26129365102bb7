// Stand-in for the Mobile Ads initialization status: the stand-in SDK has no adapters to report
// on, so the status carries nothing; it only marks that MobileAds.initialize has completed.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
