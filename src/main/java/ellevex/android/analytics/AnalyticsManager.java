/*
 * Collects analytics events from the app, adds a common set of default parameters to each, and
 * forwards them to every attached Tracker. Trackers are registered through attachTracker and kept
 * in an ordered list, and every dispatch is skipped with a warning when that list is empty. Timed
 * events go through the shared EventTimer. startTiming records a start, and finishTiming records
 * the end, measures the interval, removes the timer and dispatches an event named after the timer
 * with an "interval" parameter.
 */
package ellevex.android.analytics;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ellevex.android.app.ElleVexApplication;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.RemoteConfig;

public final class AnalyticsManager {

    private static final String tag = "a";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AnalyticsManager instance = null;
    private final EventTimer eventTimer;
    private List<Tracker> trackers = new ArrayList<>();

    private AnalyticsManager() {
        eventTimer = EventTimer.getInstance();
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public void attachTracker(Tracker tracker) {
        // The duplicate check uses the tracker's equals, so attaching the same tracker object
        // twice leaves a single entry and each event reaches it once.
        if (!trackers.contains(tracker)) {
            AppLog.logTrace(tag, "|Attaching tracker| => " + tracker.getClass().getSimpleName());
            trackers.add(tracker);
        } else {
            AppLog.logTrace(tag, tracker + " is already attached. -- skip --");
        }
        AppLog.logTrace(tag, "|Active trackers| => " + trackers);
    }

    /**
     * Writes the shared parameters into the given map. The two session ids are added only when
     * RemoteConfig has them, so the set of keys can differ between events. logged_in is the string
     * "true" or "false".
     */
    private void addDefaultParams(Map<String, String> params) {
        params.put("flavor", "b6B6Store");
        params.put("version_code", String.valueOf(120207));
        params.put("google_play_services_version", String.valueOf(
                DeviceUtils.getGooglePlayServicesVersion(ElleVexApplication.getInstance())));

        String mainSessionId = RemoteConfig.getInstance().getMainSessionId();
        if (mainSessionId != null) {
            params.put("cookie_j_session_id", mainSessionId);
        }
        String slaveJSessionId = RemoteConfig.getInstance().getSlaveSessionId();
        if (slaveJSessionId != null) {
            params.put("cookie_slave_id", slaveJSessionId);
        }
        params.put("logged_in",
                String.valueOf(AppPreferences.getInstance(ElleVexApplication.getInstance()).isUserLoggedIn()));
    }

    /**
     * Hands the same map object to each tracker in attach order. A tracker that throws stops
     * delivery to the trackers after it, which is why HockeyAppTracker catches its own runtime
     * exceptions.
     */
    private void dispatchToTrackers(String name, Map<String, String> params) {
        if (DeviceUtils.isNullOrEmpty(trackers)) {
            AppLog.logWarning(tag, "No attached trackers -- skip.");
            return;
        }
        for (Tracker tracker : trackers) {
            tracker.track(name, params);
        }
    }

    public void trackEvent(final String eventName, final Map<String, String> passedParams) {
        if (DeviceUtils.isNullOrEmpty(trackers)) {
            AppLog.logWarning(tag, "No attached trackers. -- skip --");
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        addDefaultParams(params);
        // Caller parameters go in after the defaults, so a caller key wins: passing {"logged_in":
        // "x"} sends "x", not the stored login state.
        params.putAll(passedParams);
        dispatchToTrackers(eventName, params);
    }

    public void trackEventWithDefaults(final String eventName) {
        if (DeviceUtils.isNullOrEmpty(trackers)) {
            AppLog.logWarning(tag, "No attached trackers. -- skip --");
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        addDefaultParams(params);
        dispatchToTrackers(eventName, params);
    }

    /**
     * Sends the event, with default parameters only, to the tracker whose getName equals
     * trackerName; trackerName must not be null. Asking for "tracker_console" itself still
     * delivers once, because each tracker is tested once with a single OR.
     */
    public void trackEventForTracker(String eventName, String trackerName) {
        if (DeviceUtils.isNullOrEmpty(trackers)) {
            AppLog.logWarning(tag, "No attached trackers -- skip.");
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        addDefaultParams(params);
        // the console tracker always receives the event
        for (Tracker tracker : trackers) {
            if ("tracker_console".equals(tracker.getName()) || trackerName.equals(tracker.getName())) {
                tracker.track(eventName, params);
            }
        }
    }

    public void startTiming(final String loggerName) {
        eventTimer.startTimer(loggerName);
    }

    /**
     * endTimer must run before reportTiming so the record has its end time when measured.
     * Measuring also removes the timer, so the same name can be started again.
     */
    public void finishTiming(final String loggerName) {
        eventTimer.endTimer(loggerName);
        reportTiming(loggerName);
    }

    private void reportTiming(final String name) {
        Map<String, String> params = new ArrayMap<>();
        final long timing = eventTimer.measureAndRemove(name);
        // -1 is returned only when no timer is registered under the name, for example finishTiming
        // without a matching startTiming; nothing is dispatched then.
        if (timing != -1) {
            params.put("interval", String.valueOf(timing));
            addDefaultParams(params);
            dispatchToTrackers(name, params);
        }
    }

}
