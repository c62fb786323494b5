/*
 * Receives each Firebase Cloud Messaging message. If the app preference for push notifications is
 * on, it passes the message to a NotificationHelper; otherwise it logs a warning and skips it. The
 * helper is created in onCreate, which runs before any message is delivered. Any exception during
 * handling is reported to Firebase crash reporting and logged, so it does not escape the callback.
 */
package ellevex.android.firebase;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ellevex.android.service.NotificationHelper;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;

public class TipicoFirebaseMessagingService extends FirebaseMessagingService {
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.logTrace("FIREBASE-PN", "TipicoFirebaseMessagingService -> onMessageReceived()");
        AppLog.logTrace("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        try {
            // The preference is read again for every message, so changing it takes effect from the
            // next message onward.
            if (AppPreferences.getInstance(this).isPushNotificationsEnabled())
                notificationHelper.handleMessage(remoteMessage);
            else
                AppLog.logWarning("MyFirebaseMsgService", "°° Push notifications are disabled from firebase remote configs. -- skip -- °°");
        } catch (Exception e) {
            FirebaseCrash.report(e);
            AppLog.logTrace("MyFirebaseMsgService", "Notification error: " + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
    }
}
