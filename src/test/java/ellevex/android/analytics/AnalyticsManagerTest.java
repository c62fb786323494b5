/*
 * Checks how events reach the attached trackers, based on what the shared test tracker records:
 * the event names in `events` and each event's parameters in `params`, keyed by event name. One
 * test sends an event after starting the main activity and expects the default parameters merged
 * with its own, and the same event logged under two log tags. Another times an interval across
 * repeated starts. A third routes an event to one named tracker and sends an event while no
 * tracker is attached.
 */
package ellevex.android.analytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AnalyticsManagerTest extends AppTestCase {

    @Test
    public void eventsReachEveryTrackerWithTheDefaultParameters() {
        // The tracker is never attached by hand in this test, so the parameters found below show
        // that starting the main activity is enough to connect it.
        startMain();
        AnalyticsManager analytics = AnalyticsManager.getInstance();

        // The caller's "logged_in" value is expected to sit beside the default keys rather than
        // replace them, so the map the tracker gets holds four entries, checked one by one below.
        analytics.trackEvent("bet_shared", Collections.singletonMap("logged_in", "maybe"));

        Map<String, String> params = tracker.params.get("bet_shared");
        assertEquals("b6B6Store", params.get("flavor"));
        assertEquals("120207", params.get("version_code"));
        assertEquals("12451000", params.get("google_play_services_version"));
        assertEquals("maybe", params.get("logged_in"));
        // Besides the tracker, the event name must also appear in the Robolectric log under both
        // the FirebaseAnalytics and HockeyApp tags.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("bet_shared")));
        assertTrue(ShadowLog.getLogsForTag("HockeyApp").stream().anyMatch(log -> log.msg.contains("bet_shared")));
    }

    @Test
    public void timingIsSentOnceFromTheFirstStart() throws InterruptedException {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        analytics.attachTracker(tracker);

        // Finishing a timing that was never started must send nothing.
        analytics.finishTiming("odds_load");
        assertFalse(tracker.events.contains("odds_load"));

        // The second start must not reset the clock: 300 ms plus 150 ms of sleep gives an interval
        // of at least 450 ms, counted from the first start.
        analytics.startTiming("odds_load");
        Thread.sleep(300);
        analytics.startTiming("odds_load");
        Thread.sleep(150);
        analytics.finishTiming("odds_load");
        assertTrue(Long.parseLong(tracker.params.get("odds_load").get("interval")) >= 450);

        // After one finish the timing is gone, so a second finish with no new start sends no
        // event.
        tracker.events.clear();
        analytics.finishTiming("odds_load");
        assertFalse(tracker.events.contains("odds_load"));
    }

    @Test
    public void perTrackerEventsAlsoReachTheConsoleAndNothingIsSentWithoutTrackers() {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // Sent while no tracker is attached, this event must be dropped and not kept for later,
        // since `tracker` stays empty after it is attached.
        analytics.trackEvent("dropped", null);

        RecordingTracker console = new RecordingTracker("tracker_console");
        RecordingTracker firebase = new RecordingTracker("tracker_firebase");
        analytics.attachTracker(tracker);
        analytics.attachTracker(console);
        analytics.attachTracker(firebase);
        // Attaching the same tracker twice must still deliver each event once, as the single-entry
        // list below shows.
        analytics.attachTracker(firebase);

        // Aimed at one tracker by name, the event must also reach the one named "tracker_console"
        // and must skip every other tracker.
        analytics.trackEventForTracker("only_firebase", "tracker_firebase");

        assertEquals(Collections.singletonList("only_firebase"), firebase.events);
        assertEquals(Collections.singletonList("only_firebase"), console.events);
        assertTrue(tracker.events.isEmpty());
    }
}
