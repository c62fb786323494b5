/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, after first checking that such an app
 * exists.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class UrlLauncher {

    private static final String TAG = "i";

    private final Context context;

    UrlLauncher(Context context) {
        this.context = context;
    }

    /**
     * Returns true when an activity was started; when nothing resolves the intent, it logs a
     * warning and returns false.
     */
    boolean launchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (DeviceUtils.canHandleIntent(intent, context)) {
            context.startActivity(intent);
            return true;
        } else {
            AppLog.logWarning(TAG, "Can't resolve intent: " + intent.getAction());
            return false;
        }
    }
}
