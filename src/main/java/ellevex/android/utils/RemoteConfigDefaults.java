/*
 * Map of default values for remote-config keys, filled and traced in the constructor; the values
 * are Integer, Boolean or String. The two message strings come from app resources through the
 * nested Messages holder.
 */
package ellevex.android.utils;

import com.bundesliga6.R;

import java.util.HashMap;

import ellevex.android.app.ElleVexApplication;

public class RemoteConfigDefaults extends HashMap<String, Object> {

    private static final String TAG = "k";

    public RemoteConfigDefaults() {
        put("version_number",1000);
        put("show_application_review_dialog",false);
        put("enable_push_notifications", false);
        put("force_upgrade", false);
        put("show_notifications_tutorial", false);
        put("enable_finger_print", false);
        put("browser_url_regex", "");
        // A comma-separated list of integers, in the format that DeviceUtils.parseIntList reads.
        put("app_review_csv", "5,10,20");
        put("casino_app_review_csv", "5,10,20");
        // Messages reads app resources when it is first loaded, so
        // ElleVexApplication.getInstance() must already be set. The strings do not follow later
        // locale changes.
        put("msg_upgrade_dialog", Messages.UPDATE_MESSAGE);
        put("msg_apk_download_success", Messages.DOWNLOAD_SUCCESS_MESSAGE);
        put("ip_redirect_country_codes", "AT");
        put("b6_de_sh_enabled", true);
        put("url_pk_pass_generation", "");

        // Runs after every put, so the trace shows the complete map; HashMap gives the lines no
        // fixed order.
        logDefaults();
    }

    private void logDefaults() {
        AppLog.logTrace(TAG, "\n----------- FIREBASE REMOTE CONFIG DEFAULTS -----------");
        for (Entry<String, Object> entry: this.entrySet()) {
            AppLog.logTrace(TAG,entry.getKey() + " -> " + entry.getValue());
        }
        AppLog.logTrace(TAG, "-------------------------------------------------------\n");
    }

    public static final class Messages {

        public static final String UPDATE_MESSAGE = ElleVexApplication
                .getInstance().getString(R.string.b6_update_message);

        public static final String DOWNLOAD_SUCCESS_MESSAGE = ElleVexApplication
                .getInstance().getString(R.string.b6_download_success);

    }
}
