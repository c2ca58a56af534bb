package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash-report client, whose real package reports to a remote service. It keeps
 * the calls the app makes and writes each one to the log instead.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "Custom key " + key + " = " + value);
    }
}
