/*
 * Adds a fixed breadcrumb message about the download task to the Crashlytics log.
 */
package ellevex.android.crashreporting;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    private static final String tag = "a";

    public static void logDownloadTask(Context context) {
        Crashlytics.log("executeDownloadTask on B6 Play Store");
    }
}
