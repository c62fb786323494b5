package net.hockeyapp.android.metrics;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for HockeyApp's MetricsManager (its client would reach HockeyApp's server from every
 * run): writes the registration and each event to logcat.
 */
public class MetricsManager {

    private static final String TAG = "HockeyApp";

    public static void register(Application application) {
        Log.i(TAG, "MetricsManager registered for " + application.getPackageName());
    }

    public static void trackEvent(String eventName, Map<String, String> properties) {
        Log.i(TAG, "event " + eventName + " " + properties);
    }
}
