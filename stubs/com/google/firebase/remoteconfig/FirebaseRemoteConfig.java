// Stand-in for Firebase Remote Config: no remote values; every key reads as its type's default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// The defaults are false, 0 and "". A fetch succeeds with nothing new to activate.
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public long getLong(String key) {
        return 0;
    }

    public String getString(String key) {
        return "";
    }
}
