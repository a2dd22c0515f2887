// Plain stand-in for Firebase Crashlytics (crash reporting service), which is not rebuilt here:
// it collects and reports nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() { }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the flag, whereas Crashlytics turns its crash collection on or off by it.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
