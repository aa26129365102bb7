// Stand-in for Firebase Remote Config's value: wraps the string that FirebaseRemoteConfig found
// (activated, default, or "" for a missing key) and converts it on request.
package com.google.firebase.remoteconfig;

import java.util.Locale;

public final class FirebaseRemoteConfigValue {

    static final int SOURCE_STATIC = 0;
    static final int SOURCE_DEFAULT = 1;
    static final int SOURCE_REMOTE = 2;

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    /** A missing key gives 0; any other value that is not a whole number throws. */
    public long asLong() {
        if (source == SOURCE_STATIC) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + value, e);
        }
    }

    /** Accepts true/1/yes/y/on and false/0/no/n/off (any case); a missing key gives false. */
    public boolean asBoolean() {
        if (source == SOURCE_STATIC) return false;
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            // Unlike Remote Config, "t" and "f" throw here.
            case "true": case "1": case "yes": case "y": case "on":
                return true;
            case "false": case "0": case "no": case "n": case "off": case "":
                return false;
            default:
                throw new IllegalArgumentException("not a boolean: " + value);
        }
    }
}
