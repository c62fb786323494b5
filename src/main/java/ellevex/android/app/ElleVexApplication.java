/*
 * Concrete application class that runs the base startup sequence and then starts OneSignal push
 * setup, showing notifications that arrive in the foreground and unsubscribing when notifications
 * are disabled.
 */
package ellevex.android.app;

import com.onesignal.OneSignal;

public class ElleVexApplication extends BaseApplication {

    public static ElleVexApplication getInstance() {
        // The cast succeeds only when the registered application is this class.
        return (ElleVexApplication) BaseApplication.getInstance();
    }

    public void initOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOneSignal();
    }
}
