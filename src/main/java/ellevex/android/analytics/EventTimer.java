/*
 * Keeps named wall-clock timers in a concurrent map so that start, end and measurement may come
 * from different threads. startTimer creates a timer, endTimer stamps its end, and
 * measureAndRemove reads and drops it, which frees the name for reuse.
 */
package ellevex.android.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ellevex.android.utils.AppLog;

final class EventTimer {

    private static final String tag = "e";
    private static volatile EventTimer instance = null;

    /**
     * Keyed by timer name. ConcurrentHashMap rejects null keys, so names must be non-null.
     */
    private Map<String, EventRecord> timers;

    private static final class EventRecord {
        long startTime;
        long endTime;
    }

    private EventTimer() {
        timers = new ConcurrentHashMap<>();
    }

    public static EventTimer getInstance() {
        if (instance == null) {
            synchronized (EventTimer.class) {
                if (instance == null) {
                    instance = new EventTimer();
                }
            }
        }
        return instance;
    }

    void startTimer(String name) {
        // A second start under the same name keeps the first start time and only logs a warning.
        EventRecord timer = timers.get(name);
        if (timer == null) {
            timer = new EventRecord();
            timer.startTime = System.currentTimeMillis();
            // -1 marks a timer that has not ended yet
            timer.endTime = -1;
            timers.put(name, timer);
            AppLog.logVerbose(tag, "Started: " + name + ", timestamp: " + timer.startTime);
        } else {
            AppLog.logWarning(tag, "Start event with the name: " + name + " was already registered.");
        }
    }

    void endTimer(final String name) {
        EventRecord execTimer = timers.get(name);
        if (execTimer != null) {
            // Only the first end counts; later calls leave the original end time in place.
            if (execTimer.endTime != -1) {
                AppLog.logVerbose(tag, "Event already end: " + name);
                return;
            }
            execTimer.endTime = System.currentTimeMillis();
            AppLog.logVerbose(tag, "Finished: " + name + ", timestamp: " + execTimer.endTime);
        } else {
            AppLog.logWarning(tag, "Missing start time for loggerEvent: " + name);
        }
    }

    long measureAndRemove(final String name) {
        long delta = -1;
        if (timers.containsKey(name)) {
            EventRecord record = timers.get(name);
            // Example: a start at 1000 and an end at 1250 give 250 ms.
            delta = record.endTime - record.startTime;
            AppLog.logVerbose(tag, "Logger: " + name + ", execution time: " + delta + "[ms]");
            timers.remove(name);
        }
        return delta;
    }

}
