/*
 * Contract for an analytics destination: getName identifies it for targeted sends, and track
 * delivers one event with its parameters.
 */
package ellevex.android.analytics;

import java.util.Map;

public interface Tracker {

    String getName();

    void track(String eventName, Map<String, String> params);

}
