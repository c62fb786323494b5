package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (its client is not served and its server cannot be reached here):
 * writes log lines and exceptions to logcat.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
