// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (library not served):
// nothing is fetched, so each key answers its default (false, "", 0) unless setDefaults gave it
// a value.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaults(Map<String, Object> defaults) {
        values.clear();
        values.putAll(defaults);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, reads as true here, while Firebase also accepts 1, t,
        // yes, y and on.
        return Boolean.parseBoolean(getString(key));
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
