/*
 * Static logging helpers that each write to logcat at a matching level: error and report use
 * error, log uses info, warn uses warning and debug uses debug. report and log use this class's
 * own tag.
 */
package logging.core;

import android.util.Log;

/**
 * Backend of AppLog: forwards each line to logcat.
 */
public final class RemoteLogger {

    private static final String TAG = "RemoteLogger";

    public static void error(String tag, String message, Throwable thr) {
        Log.e(tag, message, thr);
    }

    public static void report(Throwable thr) {
        Log.e(TAG, String.valueOf(thr.getMessage()), thr);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    private RemoteLogger() {}
}
