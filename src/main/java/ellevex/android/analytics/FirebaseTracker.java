/*
 * Forwards events to Firebase Analytics by copying each string parameter into a Bundle and logging
 * it under the event name. One instance is shared, built from the FirebaseAnalytics passed on the
 * first getInstance call.
 */
package ellevex.android.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import ellevex.android.utils.DeviceUtils;

public final class FirebaseTracker implements Tracker {

    private static final String tag = "b";
    private static volatile FirebaseTracker instance = null;

    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseTracker(final FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Only the first call's argument is used; once the instance exists, later arguments are
     * ignored.
     */
    public static FirebaseTracker getInstance(final FirebaseAnalytics firebaseAnalytics) {
        if (instance == null) {
            synchronized (FirebaseTracker.class) {
                if (instance == null) {
                    instance = new FirebaseTracker(firebaseAnalytics);
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return "tracker_firebase";
    }

    @Override
    public void track(String eventName, Map<String, String> params) {
        if (instance != null) {
            Bundle bundle = new Bundle();
            // Null or empty params still log the event, with an empty bundle.
            if (!DeviceUtils.isNullOrEmpty(params)) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bundle.putString(param.getKey(), param.getValue());
                }
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    @Override
    public String toString() {
        return FirebaseTracker.class.getSimpleName();
    }
}
