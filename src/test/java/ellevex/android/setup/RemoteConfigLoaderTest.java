/*
 * Starts the remote config loader on a plain activity and checks the values that reach its
 * listener. One test serves nothing and expects the built-in defaults. The other serves a message
 * list with no entry for the test locale, plus a value that is not valid JSON, and expects both
 * messages to fall back to the string resources.
 */
package ellevex.android.setup;

import android.app.Activity;

import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import ellevex.android.AppTestCase;

import static org.junit.Assert.assertEquals;

public class RemoteConfigLoaderTest extends AppTestCase {

    private Activity activity;
    private Map<String, Object> loaded;

    /**
     * Idles after start so the loader's asynchronous work runs and the listener has set `loaded`
     * before it is returned.
     */
    private Map<String, Object> load() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RemoteConfigLoader(activity).start(new RemoteConfigLoader.RemoteConfigListener() {
            @Override
            public void onConfigLoaded(Map<String, Object> configValues) {
                loaded = configValues;
            }
        });
        idle();
        return loaded;
    }

    @Test
    public void aFailedFetchKeepsTheDefaults() {
        Map<String, Object> values = load();

        // Without served values the defaults come through with their types: a Long version number,
        // a Boolean upgrade flag and plain strings.
        assertEquals(1000L, values.get("version_number"));
        assertEquals(false, values.get("force_upgrade"));
        assertEquals("5,10,20", values.get("app_review_csv"));
        assertEquals("AT", values.get("ip_redirect_country_codes"));
        assertEquals(activity.getString(R.string.b6_update_message), values.get("msg_upgrade_dialog"));
    }

    @Test
    public void messagesWithoutTheDeviceLanguageFallBackToTheDefaults() throws Exception {
        // The first value lists only a French message, and the second cannot be parsed. Each
        // message is expected to fall back to its string resource.
        serveRemoteConfig("msg_upgrade_dialog=[{\"locale\":\"fr\",\"message\":\"Mettez a jour\"}]",
                "msg_apk_download_success={not json");

        Map<String, Object> values = load();

        assertEquals(activity.getString(R.string.b6_update_message), values.get("msg_upgrade_dialog"));
        assertEquals(activity.getString(R.string.b6_download_success), values.get("msg_apk_download_success"));
    }
}
