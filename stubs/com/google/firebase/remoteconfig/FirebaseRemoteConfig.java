// Stand-in for Firebase Remote Config: the values published for the app are a JSON object (key to
// value) in files/firebase-remoteconfig.json of the app FirebaseApp was initialized with; a run
// writes that file as the console would publish. No file: no values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

// fetchAndActivate activates what is published (true when that changed the values); the getters
// read the activated values, and a key without one reads as false, 0 or "", as the service's
// defaults do.
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private JSONObject activated = new JSONObject();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-remoteconfig.json");
        JSONObject published = new JSONObject();
        try {
            if (file.exists()) {
                published = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        boolean changed = !published.toString().equals(activated.toString());
        activated = published;
        return Tasks.forResult(changed);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return activated.optString(key, "");
    }
}
