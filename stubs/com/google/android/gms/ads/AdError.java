// Stand-in for the Mobile Ads error: a code, reported by the stand-in ads when a full-screen ad
// cannot be shown.
package com.google.android.gms.ads;

public class AdError {

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
