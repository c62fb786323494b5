package ellevex.android.setup;

import android.app.Activity;

import net.hockeyapp.android.c.d;
import net.hockeyapp.android.l;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.analytics.HockeyAppTracker;

/**
 * Sets up HockeyApp and attaches its tracker to AnalyticsManager; checkForUpdates is separate so
 * callers choose when it runs.
 */
public class HockeyAppSetup {

    private final Activity activity;

    public HockeyAppSetup(Activity activity) {
        this.activity = activity;
    }

    public void initHockeyApp() {
        net.hockeyapp.android.b_2.a(activity);
        d.a(activity.getApplication());

        AnalyticsManager.getInstance().attachTracker(HockeyAppTracker.getInstance());
    }

    public void checkForUpdates() {
        l.a();
    }
}
