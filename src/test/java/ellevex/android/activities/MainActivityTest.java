/*
 * Robolectric tests of MainActivity's start and error paths. Each test starts the activity through
 * AppTestCase.startMain, then checks views, the WebView's last URL, preferences and the recorded
 * analytics. Remote config comes from serveRemoteConfig before the start. Page events are driven
 * by calling the activity's web client, or the bridge registered as Android, directly.
 */
package ellevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ellevex.android.AppTestCase;
import ellevex.android.app.BaseApplication;
import ellevex.android.app.ElleVexApplication;
import ellevex.android.service.SplashScreensLoaderService;
import ellevex.android.utils.AppPreferences;
import ellevex.android.utils.JsBridge;
import ellevex.android.utils.RemoteConfig;
import ellevex.android.views.KahnSplashScreenView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Looks up the view by id in the activity; a missing id throws NullPointerException.
     */
    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Searches only the root layout's direct children; the result is null once onStartupComplete
     * has removed the splash.
     */
    private static KahnSplashScreenView splash(MainActivity activity) {
        ViewGroup root = activity.findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof KahnSplashScreenView) {
                return (KahnSplashScreenView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startShowsSplashLoadsStartUrlAndTimesTheLoad() {
        MainActivity activity = startMain();

        assertTrue(BaseApplication.getInstance() instanceof ElleVexApplication);
        assertTrue(splash(activity).isShown());
        // Without served config the start URL loads, and a count of 1 shows this was the first
        // launch.
        assertEquals("https://www.acme-de.example/", lastLoadedUrl(activity));
        assertEquals(1, activity.getSharedPreferences("firebase_preferences", 0).getInt("count_b6_app_launch", -1));
        // The event name ends in the config's version number, as remoteConfigValuesAreApplied also
        // shows with 12.
        assertTrue(tracker.events.contains("received_remote_config_version_1000"));
        assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        assertEquals(SplashScreensLoaderService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // onPageFinished for baseUrl ends the app_load timer that onCreate started, which adds an
        // interval param.
        activity.getWebViewClient().onPageFinished(webView(activity), activity.baseUrl);
        assertTrue(tracker.params.get("app_load").containsKey("interval"));
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndClosingItEndsTheApp() {
        // Built without startMain, so no Play services package is installed and checkPlayServices
        // fails.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without config no page loads, so the WebView has no last URL.
        assertNull(lastLoadedUrl(activity));
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setLoadedFromThePageRemovesTheSplashAndShowsThePage() {
        MainActivity activity = startMain();

        ((JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android")).setLoaded();
        // The bridge object is called as page script would call it, and idle runs anything the
        // call posted to the main looper before the checks.
        idle();

        assertNull(splash(activity));
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void noConnectionShowsTheErrorAndRetryReloads() {
        MainActivity activity = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ensureConnected return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Removing the splash first checks that setConnectionError builds a new one.
        activity.onStartupComplete();

        activity.getWebViewClient().onReceivedError(webView(activity), WebViewClient.ERROR_CONNECT, "offline", activity.baseUrl);
        // Three seconds of simulated time let delayed error handling run before the views are
        // checked.
        idleFor(3000);

        assertEquals(View.VISIBLE, visibility(activity, R.id.ic_exclamation_mark));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_retry));
        TextView message = activity.findViewById(R.id.text_no_connection);
        assertTrue(message.isShown());
        assertEquals(activity.getString(R.string.no_connection_text), message.getText().toString());

        // Loading about:blank moves the last URL away from baseUrl, so the check after the click
        // proves the retry reloaded it.
        activity.loadUrl("about:blank");
        activity.findViewById(R.id.button_retry).performClick();
        assertEquals(activity.baseUrl, lastLoadedUrl(activity));
    }

    @Test
    public void pageErrorsWhileConnectedAreTrackedAndOnlyHostLookupShowsTheError() {
        MainActivity activity = startMain();

        // While connected, a timeout is only tracked: its description lands in page_load_error and
        // the error icon stays gone.
        activity.getWebViewClient().onReceivedError(webView(activity), WebViewClient.ERROR_TIMEOUT, "timeout", activity.baseUrl);
        idleFor(3000);
        assertEquals("timeout", tracker.params.get("page_load_error").get("description"));
        assertEquals(View.GONE, visibility(activity, R.id.ic_exclamation_mark));

        // A host lookup failure goes through onNameNotResolved and shows the error screen.
        activity.getWebViewClient().onReceivedError(webView(activity), WebViewClient.ERROR_HOST_LOOKUP, "lookup", activity.baseUrl);
        idleFor(3000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ic_exclamation_mark));
    }

    @Test
    public void forceUpgradeShowsTheLocalizedUpgradeScreenAndLoadsNothingEvenFromANotification() throws Exception {
        // msg_upgrade_dialog is a JSON list of messages per locale; the test expects the en
        // entry's text on the upgrade screen.
        serveRemoteConfig("force_upgrade=true", "msg_upgrade_dialog=[{\"locale\":\"en\",\"message\":\"Please update\"}]");

        // The action extra makes this a notification start, and even so no URL may load.
        MainActivity activity = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("action", "#mybets"));

        assertEquals(View.VISIBLE, visibility(activity, R.id.button_upgrade_required));
        TextView description = activity.findViewById(R.id.description_upgrade_required);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Please update", description.getText().toString());
        // onConfigLoaded returns before initUrls, so the WebView has no last URL.
        assertNull(lastLoadedUrl(activity));
    }

    @Test
    public void remoteConfigValuesAreApplied() throws Exception {
        // Each key=value line becomes one config value, and version_number shows up in the
        // received event's name.
        serveRemoteConfig("version_number=12", "enable_finger_print=true", "enable_push_notifications=true",
                "url_pk_pass_generation=https://pass.example/card", "browser_url_regex=.*partner.*",
                "app_review_csv=1,2", "ip_redirect_country_codes=DE");

        MainActivity activity = startMain();

        // Values land in two places, the RemoteConfig singleton and AppPreferences, as
        // onConfigLoaded splits them.
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        assertTrue(remoteConfig.isFingerprintEnabled());
        assertEquals("https://pass.example/card", remoteConfig.getPassGenerationUrl());
        assertEquals("1,2", remoteConfig.getLaunchCountOptions());
        AppPreferences preferences = AppPreferences.getInstance(activity);
        assertTrue(preferences.isPushNotificationsEnabled());
        assertEquals("DE", preferences.getIpRedirectCountryCodes());
        assertTrue(tracker.events.contains("received_remote_config_version_12"));
    }
}
