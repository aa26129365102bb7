// Stand-in for Firebase Remote Config's settings: holds nothing. The stand-in FirebaseRemoteConfig
// has no server to throttle, so the minimum fetch interval set on the builder is not kept.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        /**
         * Dropped here; the real builder keeps it to throttle fetches.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
