/*
 * Fires when a notification built by NotificationHelper is swiped away, and records the dismissal
 * for the message id carried in the delete intent.
 */
package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ellevex.android.service.NotificationHelper;
import ellevex.android.utils.AppLog;

public class NotificationDismissReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDismissReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logTrace(TAG, "Received a broadcast intent Dismiss-Notification");
        // The key matches NOTIFICATION_ID in NotificationHelper. If the extra is missing, null is
        // passed and the event is tracked without an id.
        NotificationHelper.trackDismiss(intent.getStringExtra("ellevex.android.notificationId"));
    }
}
