// Stand-in for Firebase Remote Config: there is no config server here. getValue reads the
// activated values, then the in-app defaults. fetchAndActivate activates whatever the in-memory
// "remote" holds, which is empty unless a test has set it through setRemoteValuesForTest, so the
// defaults are in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /** What the stand-in server would answer to a fetch. */
    private static final Map<String, String> remoteValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * Needs no FirebaseApp here; the real getInstance throws without one.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Test hook: replaces what the stand-in server holds and activates it at once, so getValue
     * returns these values without a fetch. An empty map puts the defaults back in force.
     */
    public static void setRemoteValuesForTest(Map<String, String> values) {
        FirebaseRemoteConfig config = getInstance();
        synchronized (config) {
            remoteValues.clear();
            if (values != null) remoteValues.putAll(values);
            config.activated.clear();
            config.activated.putAll(remoteValues);
        }
    }

    /** Values are kept as strings, the way the real service keeps them. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        defaults.clear();
        if (newDefaults != null) {
            for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
                if (entry.getValue() != null) defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings newSettings) {
        if (newSettings == null) throw new NullPointerException("settings");
        return Tasks.forResult(null);
    }

    /** Completes with true when the activation changed the active values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        // Every call activates; the real service skips fetching within the minimum fetch interval,
        // twelve hours by default.
        boolean changed = !activated.equals(remoteValues);
        activated.clear();
        activated.putAll(remoteValues);
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (activated.containsKey(key)) {
            return new FirebaseRemoteConfigValue(activated.get(key), FirebaseRemoteConfigValue.SOURCE_REMOTE);
        }
        if (defaults.containsKey(key)) {
            return new FirebaseRemoteConfigValue(defaults.get(key), FirebaseRemoteConfigValue.SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue("", FirebaseRemoteConfigValue.SOURCE_STATIC);
    }
}
