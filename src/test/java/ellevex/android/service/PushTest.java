/*
 * Feeds push messages into the messaging service and checks the notification it posts. It covers
 * text, sound, the tap and dismiss intents, and the receive, dismiss and open events the tracker
 * records with the message id. It also covers opening the app from a tapped notification, web
 * click actions, messages that must show nothing, and the storing of a refreshed token. The
 * `deliver` helper attaches the tracker before each message, so every receive event is counted.
 */
package ellevex.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bundesliga6.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.firebase.TipicoFirebaseInstanceIdService;
import ellevex.android.firebase.TipicoFirebaseMessagingService;
import ellevex.android.receiver.NotificationDismissReceiver;
import ellevex.android.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the service's message handler directly and returns the notification posted under id 2,
     * or null if nothing was posted under that id.
     */
    private Notification deliver(String messageId, RemoteMessage.Notification notification, Map<String, String> data) {
        AnalyticsManager.getInstance().attachTracker(tracker);
        Robolectric.setupService(TipicoFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", messageId, notification, data));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
    }

    @Test
    public void messageIsShownWithItsSoundAndOpensTheAppAtItsAction() {
        AppPreferences.getInstance(context).setPushNotificationsEnabled(true);

        // The three values given to the message notification are used as the body text, the sound
        // name and the click action, as the checks in this file show.
        Notification notification = deliver("m-1", new RemoteMessage.Notification("Goal!", "notification_tone", null),
                Collections.singletonMap("action", "live/42"));

        assertEquals("Goal!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A sound name that matches a raw resource becomes an android.resource URI that points at
        // that resource in the app package.
        assertEquals(Uri.parse("android.resource://com.bundesliga6/" + R.raw.notification_tone), notification.sound);
        assertEquals("m-1", tracker.params.get("notification_receive_tp").get("notification_id"));

        // Sending the saved delete intent to the dismiss receiver stands in for the user swiping
        // the notification away.
        new NotificationDismissReceiver().onReceive(context, shadowOf(notification.deleteIntent).getSavedIntent());
        assertEquals("m-1", tracker.params.get("notification_dismiss_tp").get("notification_id"));

        // A later message replaces the first one under the same id. Its delete and content intents
        // must carry the new message id, "m-2".
        Notification second = deliver("m-2", new RemoteMessage.Notification("Kick-off", null, null),
                Collections.singletonMap("action", "#event/99"));
        new NotificationDismissReceiver().onReceive(context, shadowOf(second.deleteIntent).getSavedIntent());
        assertEquals("m-2", tracker.params.get("notification_dismiss_tp").get("notification_id"));

        Intent open = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity activity = startMain(open);
        // The action "#event/99" is appended to the site's base URL, and opening the app records
        // an open event for "m-2".
        assertEquals("https://www.acme-de.example/#event/99", lastLoadedUrl(activity));
        assertEquals("m-2", tracker.params.get("notification_open_tp").get("notification_id"));
    }

    @Test
    public void notificationTappedWhileTheAppRunsLoadsAtOnce() {
        MainActivity activity = startMain();

        // When the app is already running, a new intent with an action loads the matching page
        // straight away.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("action", "#mybets"));

        assertEquals("https://www.acme-de.example/#mybets", lastLoadedUrl(activity));
    }

    @Test
    public void webClickActionsOpenOutsideAndUnknownSoundsUseTheDefault() {
        AppPreferences.getInstance(context).setPushNotificationsEnabled(true);

        // A click action URL makes the tap open that address with a view intent and not the app.
        // "fanfare" matches no raw resource, so the default notification tone is used.
        Notification notification = deliver("m-2", new RemoteMessage.Notification("Offer", "fanfare",
                "https://promo.example/"), Collections.<String, String>emptyMap());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://promo.example/", open.getDataString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
    }

    @Test
    public void dataOnlyMessagesAndDisabledPushShowNothing() {
        AppPreferences.getInstance(context).setPushNotificationsEnabled(true);
        // A message with only data and no notification part posts nothing and records no events.
        assertNull(deliver("m-3", null, Collections.singletonMap("action", "live")));
        assertTrue(tracker.events.isEmpty());

        AppPreferences.getInstance(context).setPushNotificationsEnabled(false);
        // With push turned off in the app preferences, even a message with a notification part
        // shows nothing.
        assertNull(deliver("m-4", new RemoteMessage.Notification("Goal!", null, null), Collections.<String, String>emptyMap()));
    }

    @Test
    public void refreshedTokenIsStoredForTheNextLogin() {
        // After a token refresh, the current token is stored under "FirebaseInstanceIdToken" and a
        // second preference flag is set to true.
        Robolectric.setupService(TipicoFirebaseInstanceIdService.class).onTokenRefresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                PreferenceManager.getDefaultSharedPreferences(context).getString("FirebaseInstanceIdToken", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FirebaseInstanceIdTokenInvalidatedHack", false));
    }
}
