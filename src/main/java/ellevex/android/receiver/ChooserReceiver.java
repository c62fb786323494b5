/*
 * When the system chooser reports which target the user picked for a share, records that target as
 * a share_service analytics event.
 */
package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;

public class ChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT exists only from API 22, so older devices send no event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Object rawVal = intent.getExtras().get(Intent
                    .EXTRA_CHOSEN_COMPONENT);
            // String.valueOf turns a missing extra into "null" and a ComponentName into its
            // toString text, and that text is what gets tracked.
            String packageName = String.valueOf(rawVal);
            Map<String, String> params = new HashMap<>();
            params.put("share_service", packageName);
            AnalyticsManager.getInstance().trackEvent("share_service", params);
        }
    }
}
