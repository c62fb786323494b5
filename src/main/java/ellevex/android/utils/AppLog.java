/*
 * Static logging front end that forwards errors, throwables, info, warnings and debug messages to
 * RemoteLogger. The logVerbose and logTrace calls do nothing with their arguments, so those
 * messages are discarded.
 */
package ellevex.android.utils;

import logging.core.RemoteLogger;

public final class AppLog {

    public static void logVerbose(String message) {
    }

    public static void logVerbose(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable thr) {
        RemoteLogger.error(tag, message, thr);
    }

    /**
     * Sends only the throwable to RemoteLogger, with no tag or message.
     */
    public static void logThrowable(Throwable thr) {
        RemoteLogger.report(thr);
    }

    public static void logInfo(String message) {
        RemoteLogger.log(message);
    }

    public static void logTrace(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
        RemoteLogger.warn(tag, message);
    }

    public static void logDebug(String tag, String message) {
        RemoteLogger.debug(tag, message);
    }
}
