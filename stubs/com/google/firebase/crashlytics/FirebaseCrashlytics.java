// Stand-in for Firebase Crashlytics: crash reports are collected nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Does nothing here, unlike Crashlytics, where this turns crash reporting on or off.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
