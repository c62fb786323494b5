/*
 * Turns incoming Firebase messages into system notifications and tracks their receive, open and
 * dismiss events in analytics. handleMessage reads the message id and, on API 24 and later, an
 * action from the data map. When there is a notification payload, it tracks the receipt and shows
 * a notification whose tap either opens an http click action in a viewer or opens MainActivity
 * with the id and action as extras. The delete intent goes to NotificationDismissReceiver, which
 * calls trackDismiss. When the activity receives the tap intent, handleNotificationIntent tracks
 * the open and passes the action to a callback, removing both extras so they are handled only
 * once.
 */
package ellevex.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bundesliga6.R;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.receiver.NotificationDismissReceiver;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.StringCallback;

public class NotificationHelper {

    private static final String TAG = "a";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Request code 2 is shared by every dismiss intent. FLAG_UPDATE_CURRENT puts this message's
     * extras into the pending one.
     */
    private PendingIntent createDismissIntent(Context context, String messageId) {
        // The same extra key is read back by NotificationDismissReceiver.
        Intent intent = new Intent(context, NotificationDismissReceiver.class);
        intent.putExtra(NOTIFICATION_ID, messageId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // PN is really displayed
    private void showNotification(RemoteMessage.Notification payload, String messageId, String action)
    {
        try {
            String sound = payload.getSound();
            String body = payload.getBody();
            String clickAction = payload.getClickAction();

            AppLog.logTrace(TAG, "NotificationPayload > body: " + body + ", sound: " + sound + ", clickAction: " + clickAction);
            AppLog.logTrace(TAG, "showNotification: " + body);
            AppLog.logTrace(TAG, "Notification messageId: " + messageId);
            AppLog.logTrace(TAG, "Notification sound: " + sound);
            AppLog.logTrace(TAG, "Notification action: " + action);

            Intent intent;
            // Only a click action starting with "http" leaves the app. Any other value, including
            // null, opens MainActivity instead.
            if (!TextUtils.isEmpty(clickAction) && clickAction.startsWith("http")){
                // open the webpage from clickAction outside of the app
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(clickAction));
                intent.putExtra(NOTIFICATION_ID, messageId);
            }
            else {
                // use the app homepage with some parameters that will be read from actions in MainActivity
                intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already in the task rather than stacking another
                // copy on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(NOTIFICATION_ID, messageId);
                if (action != null)
                    intent.putExtra("action", action);
            }


            // FLAG_ONE_SHOT lets the intent be sent only once. Request code 0 is shared by every
            // notification, so FLAG_UPDATE_CURRENT puts this message's extras into the pending one.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_tipico_t)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(getSoundUri(sound))
                    .setDeleteIntent(createDismissIntent(context, messageId))
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(2, notificationBuilder.build());
            else
                AppLog.logWarning(TAG, "Can't build a notification. Notification manager is null");

        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    /**
     * Public and static because NotificationDismissReceiver calls it without an instance. A null
     * id sends the event with no parameters.
     */
    public static void trackDismiss(String messageId) {
        Map<String, String> params = new ArrayMap<>();
        if (messageId != null)
            params.put("notification_id", messageId);

        AnalyticsManager.getInstance().trackEvent("notification_dismiss_tp", params);
    }

    /**
     * Called only for messages that have a notification payload, just before the notification is
     * shown.
     */
    private static void trackReceived(String messageId) {
        Map<String, String> params = new ArrayMap<>();
        if (messageId != null)
            params.put("notification_id", messageId);

        AnalyticsManager.getInstance().trackEvent("notification_receive_tp", params);
    }

    // Clicked PN Opened
    private static void trackOpened(String messageId) {
        Map<String, String> params = new ArrayMap<>();

        if (messageId != null)
            params.put("notification_id", messageId);

        AnalyticsManager.getInstance().trackEvent("notification_open_tp", params);
    }

    private static final String NOTIFICATION_ID = "ellevex.android.notificationId";

    /**
     * Receives the data map of any message that has one, but only logs it.
     */
    private void handleDataPayload(Map<String, String> dataPayload) {
        AppLog.logTrace(TAG, "handleMsgDataPayload");
    }

    // falls back to the default notification ringtone when no matching raw resource is found
    private Uri getSoundUri(String sound) {
        // The default ringtone is the starting value. It is replaced only when a sound name is
        // given and the lookup returns something other than -1.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (sound != null){

            int notificationSound = DeviceUtils.findFieldValue(sound);
            if (notificationSound != -1)
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notificationSound);
        }

        return soundUri;
    }

    // handle notification for deep linking
    public void handleNotificationIntent(Intent intent, final StringCallback onActionCallback) {
        AppLog.logTrace(TAG, "Handling push notification with intent.");

        final String messageId = intent.getStringExtra(NOTIFICATION_ID);
        if (messageId != null) {
            AppLog.logTrace(TAG, "HandleNotification -> MessageId -> " + messageId);
            trackOpened(messageId);
            // Removing the extra means the same intent, if handled again, does not count a second
            // open.
            intent.removeExtra(NOTIFICATION_ID);
        }

        final String action = intent.getStringExtra("action");
        // An empty action is treated like a missing one, and the callback is not called.
        if (!TextUtils.isEmpty(action)) {
            AppLog.logTrace(TAG, "HandleNotification -> action -> " + action);
            intent.removeExtra("action");
            onActionCallback.accept(action);
        }
    }

    public void handleMessage(RemoteMessage remoteMessage) {
        AppLog.logTrace(TAG, "Handling push notification with via TipicoFirebaseMessagingService.");
        RemoteMessage.Notification notificationPayload = remoteMessage.getNotification();
        Map<String, String> dataPayload = remoteMessage.getData();
        String messageId = remoteMessage.getMessageId();

        String action = null;
        // Map.getOrDefault exists only from API 24, so on older devices the action stays null and
        // the notification opens MainActivity without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                action = dataPayload.getOrDefault("action", null);
            } catch (Exception e){
                FirebaseCrash.log(e.getMessage());
            }
        }

        if (notificationPayload != null) {
            trackReceived(messageId);
            showNotification(notificationPayload, messageId, action);
        }

        // Data is handled whether or not the message also carried a notification payload.
        if (dataPayload.size() > 0)
            handleDataPayload(dataPayload);
    }
}
