/*
 * Registers HockeyApp crash reporting and usage metrics for the given activity and its
 * application, and adds the HockeyApp tracker to AnalyticsManager; update checks are a separate
 * call through checkForUpdates.
 */
package ellevex.android.setup;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.analytics.HockeyAppTracker;

public class HockeyAppSetup {

    private final Activity activity;

    public HockeyAppSetup(Activity activity) {
        this.activity = activity;
    }

    public void initHockeyApp() {
        CrashManager.register(activity);
        MetricsManager.register(activity.getApplication());

        AnalyticsManager.getInstance().attachTracker(HockeyAppTracker.getInstance());
    }

    public void checkForUpdates() {
        UpdateManager.register(activity);
    }
}
