/*
 * Loads Firebase Remote Config and passes a map of selected values to a listener. start
 * initializes Firebase, stores the listener, begins an asynchronous fetch and attaches the
 * Firebase analytics tracker. The listener is called once the fetch ends, on success or failure,
 * with the values active at that moment, so callers get a map in both cases. Default values are
 * installed only while no fetch has happened yet. checkPlayServices is a separate static check
 * that shows a resolution dialog, or only tracks an event, when Google Play services are
 * unavailable.
 */
package ellevex.android.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.analytics.FirebaseTracker;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.RemoteConfigDefaults;

public class RemoteConfigLoader {
    private static final String TAG = "b";

    private Activity activity;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Read inside the fetch callbacks; when it is null, a successful fetch is still activated but
     * nobody is notified.
     */
    private RemoteConfigListener listener;

    public RemoteConfigLoader(Activity activity) {
        this.activity = activity;
    }

    private void initFirebaseAnalytics() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        setAnalyticsTracker(firebaseAnalytics);
        setInstallerProperty(firebaseAnalytics);
    }

    /**
     * Whether the error dialog is dismissed or cancelled, an analytics event is tracked and the
     * activity is finished.
     */
    private static void showPlayServicesDialog(GoogleApiAvailability googleApiAvailability,
                                               int resultCode,
                                               final Activity activity,
                                               int activityRequestCode) {

        Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, activityRequestCode);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalyticsManager.getInstance().trackEventWithDefaults("play_services_dismiss_dialog");
                activity.finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsManager.getInstance().trackEventWithDefaults("play_services_cancel_dialog");
                activity.finish();
            }
        });

        AnalyticsManager.getInstance().trackEventWithDefaults("play_services_show_dialog");
        dialog.show();
    }

    private void setInstallerProperty(FirebaseAnalytics firebaseAnalytics) {
        if (!TextUtils.isEmpty("")) {
            firebaseAnalytics.setUserProperty("Installer", "");
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; for a user-resolvable error it also
     * shows the resolution dialog, otherwise it only tracks play_services_unresolvable.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(resultCode)) {
                showPlayServicesDialog(googleAPI, resultCode, activity, MainActivity.ACTIVITY_REQUEST_CODE);
            } else {
                AnalyticsManager.getInstance().trackEventWithDefaults("play_services_unresolvable");
            }

            return false;
        }
        return true;
    }

    private void fetchRemoteConfig() {
        // Requires FirebaseApp to be initialized, which start does before calling this.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        applyDefaultConfig();

        long cacheExpiration = getFetchInterval();
        Task<Void> task = remoteConfig.fetch(cacheExpiration);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Activating makes the fetched values visible to the getters used by
                // collectConfigValues; without it the map would hold the previously active values.
                remoteConfig.activateFetched();
                if (listener != null) {
                    listener.onConfigLoaded(collectConfigValues());
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed fetch still reports, using defaults or previously activated values, so
                // the caller is not left waiting.
                if (listener != null) {
                    listener.onConfigLoaded(collectConfigValues());
                }
            }
        });
    }

    private void setAnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        AnalyticsManager.getInstance().attachTracker(FirebaseTracker.getInstance(firebaseAnalytics));
    }

    private void applyDefaultConfig() {
        if (remoteConfig.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET) {
            // no fetch yet: set default values first time only
            AppLog.logTrace(TAG, "Setting new remote config defaults");
            remoteConfig.setDefaults(new RemoteConfigDefaults());
        }
    }

    /**
     * Values fetched within the returned number of seconds are served from cache; 5400 seconds is
     * 90 minutes, and the 45-second value applies only when the settings read back report
     * developer mode as enabled.
     */
    private long getFetchInterval() {
        long cacheExpiration = 5400;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // Developer mode: reduce wait time
            cacheExpiration = 45;
        }
        return cacheExpiration;
    }

    /**
     * Reads a fixed set of keys into a map typed by getter: version_number as a long, flags as
     * booleans, and URL, regex, CSV and country-code values as strings. The two message entries
     * fall back to the RemoteConfigDefaults texts when the processed remote text is empty.
     */
    private Map<String, Object> collectConfigValues() {
        // Update the map below to add new remote configs from Firebase RC for easier access
        Map<String, Object> configValues = new HashMap<>();

        long version_number = remoteConfig.getLong("version_number");
        configValues.put("version_number", version_number);

        configValues.put("show_application_review_dialog",
                remoteConfig.getBoolean("show_application_review_dialog"));

        configValues.put("enable_push_notifications",
                remoteConfig.getBoolean("enable_push_notifications"));

        configValues.put("force_upgrade",
                remoteConfig.getBoolean("force_upgrade"));

        configValues.put("show_notifications_tutorial",
                remoteConfig.getBoolean("show_notifications_tutorial"));

        configValues.put("enable_finger_print",
                remoteConfig.getBoolean("enable_finger_print"));

        configValues.put("url_pk_pass_generation",
                remoteConfig.getString("url_pk_pass_generation"));

        configValues.put("browser_url_regex",
                remoteConfig.getString("browser_url_regex"));

        configValues.put("app_review_csv",
                remoteConfig.getString("app_review_csv"));

        configValues.put("casino_app_review_csv",
                remoteConfig.getString("casino_app_review_csv"));

        configValues.put("ip_redirect_country_codes",
                remoteConfig.getString("ip_redirect_country_codes"));

        String apk_upgrade_msg = DeviceUtils.getRemoteMessage(remoteConfig.getString("msg_upgrade_dialog"));
        if (!TextUtils.isEmpty(apk_upgrade_msg)) {
            AppLog.logTrace(TAG, "Updating firebase remote config -> apk upgrade msg -> " + apk_upgrade_msg);
            configValues.put("msg_upgrade_dialog", apk_upgrade_msg);
        } else {
            configValues.put("msg_upgrade_dialog", RemoteConfigDefaults.Messages.UPDATE_MESSAGE);
        }

        String download_success_message = DeviceUtils.getRemoteMessage(remoteConfig.getString("msg_apk_download_success"));
        if (!TextUtils.isEmpty(download_success_message)) {
            AppLog.logTrace(TAG, "Updating firebase remote config -> apk download success msg -> " + download_success_message);
            configValues.put("msg_apk_download_success", download_success_message);
        } else {
            configValues.put("msg_apk_download_success", RemoteConfigDefaults.Messages.DOWNLOAD_SUCCESS_MESSAGE);
        }

        for (Map.Entry<String, Object> entry : configValues.entrySet()) {
            AppLog.logTrace("LocalConfig", entry.getKey() + " : " + entry.getValue());
        }

        for (String key : remoteConfig.getKeysByPrefix("")) {
            AppLog.logTrace("RemoteConfig", key + ": " +
                    remoteConfig.getValue(key));
        }

        // The event name carries the version, e.g. version 12 gives
        // received_remote_config_version_12.
        AnalyticsManager.getInstance().trackEventWithDefaults("received_remote_config_version_" + version_number);
        return configValues;
    }

    public void start(RemoteConfigListener listener) {
        // FirebaseApp is initialized before the fetch and the analytics tracker use it, and the
        // listener is stored before fetching so the callbacks can see it.
        FirebaseApp.initializeApp(activity);
        this.listener = listener;
        fetchRemoteConfig();
        initFirebaseAnalytics();
    }

    /**
     * Receives the map built by collectConfigValues once per start call, after the fetch either
     * succeeds or fails.
     */
    public interface RemoteConfigListener {
        void onConfigLoaded(Map<String, Object> configValues);
    }
}
