// Stand-in for the Mobile Ads load error: the stand-in ad network always fills, so nothing here
// creates one; it exists for the failure callbacks that the project overrides.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code) {
        super(code);
    }
}
