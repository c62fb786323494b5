/*
 * Forwards each event and its parameter map to HockeyApp's MetricsManager through a single shared
 * instance.
 */
package ellevex.android.analytics;

import java.util.Map;

import ellevex.android.utils.AppLog;
import net.hockeyapp.android.metrics.MetricsManager;

public final class HockeyAppTracker implements Tracker {

    private static final String tag = "c";
    private static volatile HockeyAppTracker instance = null;

    private HockeyAppTracker() {
    }

    public static HockeyAppTracker getInstance() {
        if (instance == null) {
            synchronized (HockeyAppTracker.class) {
                if (instance == null) {
                    instance = new HockeyAppTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return "tracker_hockeyapp";
    }

    @Override
    public void track(String eventName, Map<String, String> params) {
        // Runtime failures are logged and swallowed here. An error therefore does not escape into
        // AnalyticsManager's dispatch loop and skip the trackers attached after this one.
        try {
            MetricsManager.trackEvent(eventName, params);
        } catch (RuntimeException e) {
            AppLog.logDebug(tag, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return HockeyAppTracker.class.getSimpleName();
    }
}
