// Stand-in for the Mobile Ads request: the stand-in ad network fills every request, so a request
// carries no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
