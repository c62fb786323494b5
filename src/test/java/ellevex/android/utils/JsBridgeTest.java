/*
 * Exercises, under Robolectric, the object that the main activity's WebView exposes to page script
 * as "Android", calling its methods directly as the page would. Each test starts the main activity
 * through the shared base case and fetches the bridge from the WebView shadow. It then checks the
 * effects: the last URL loaded into the WebView, activities started, preferences written, toasts
 * shown and events recorded by the base case's tracker. Calls that answer the page by loading a
 * javascript: URL are followed by idle() so that queued work runs before the URL is read.
 */
package ellevex.android.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;
import ellevex.android.receiver.ChooserReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends AppTestCase {

    /**
     * Looks the bridge up by its interface name on the WebView shadow; the cast fails if some
     * other object is registered under that name.
     */
    private static JsBridge bridge(MainActivity activity) {
        return (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    @Test
    public void storedCredentialsGoBackIntoThePageUntilDeleted() {
        MainActivity activity = startMain();
        JsBridge bridge = bridge(activity);

        // Arguments arrive as JSON string literals with their quotes; the apostrophe in the
        // password checks escaping when the value is sent back out.
        bridge.setUsername("\"bob\"");
        bridge.setPassword("\"it's\"");
        bridge.setQuickLogin("\"pin\"");
        // The stored preference value must not contain the plain password text, so saving it
        // readably fails the test.
        assertFalse(activity.getSharedPreferences("quick_login_preferences", 0).getString("PASSWORD", "").contains("it's"));
        // Getters return nothing directly; they post a javascript: call that hands the value to
        // the page's login object, and that call is read after idle().
        bridge.getUsername();
        idle();
        assertEquals("javascript: login.putUsernameIntoBrowserLocalStorage('bob')", lastLoadedUrl(activity));
        bridge.getPassword();
        idle();
        // The single quote comes back as \' so it cannot end the JavaScript string literal early.
        assertEquals("javascript: login.putPasswordIntoBrowserLocalStorage('it\\'s')", lastLoadedUrl(activity));
        bridge.getQuickLogin();
        idle();
        assertEquals("javascript: login.putQuickLoginIntoBrowserLocalStorage('pin')", lastLoadedUrl(activity));

        // Only username and password are deleted; the getters still answer afterwards, with an
        // empty string instead of skipping the call.
        bridge.deleteUsername();
        bridge.deletePassword();
        bridge.getUsername();
        idle();
        assertEquals("javascript: login.putUsernameIntoBrowserLocalStorage('')", lastLoadedUrl(activity));
        bridge.getPassword();
        idle();
        assertEquals("javascript: login.putPasswordIntoBrowserLocalStorage('')", lastLoadedUrl(activity));
    }

    @Test
    public void openInBrowserAndExternalUrlOpenOnlyNativeLinks() {
        MainActivity activity = startMain();
        installBrowser();
        JsBridge bridge = bridge(activity);

        // This URL is on the app's own site and must start nothing, while the next one must open
        // in the installed browser.
        bridge.openInBrowser("{\"url\":\"https://www.acme-de.example/promo\"}");
        assertNull(nextStartedActivity(activity));
        bridge.openInBrowser("{\"url\":\"https://acme-feedback.example/form\"}");
        assertEquals("https://acme-feedback.example/form", nextStartedActivity(activity).getDataString());

        // setExternalUrl takes a JSON string literal and stores it in RemoteConfig as the casino
        // URL, after which openInBrowser opens that URL as well.
        bridge.setExternalUrl("\"https://games.example/lobby\"");
        assertEquals("https://games.example/lobby", RemoteConfig.getInstance().getCasinoUrl());
        bridge.openInBrowser("{\"url\":\"https://games.example/lobby\"}");
        assertEquals("https://games.example/lobby", nextStartedActivity(activity).getDataString());
    }

    @Test
    public void languageSettingChangesTheLocaleAndReloads() {
        MainActivity activity = startMain();
        // A throwaway page is loaded first, so the base URL seen afterwards can only come from the
        // reload that the setting triggers.
        activity.loadUrl("about:blank");

        // Settings arrive as a two-element JSON array holding a key and a value.
        bridge(activity).setSetting("[\"language\",\"de\"]");

        // Both the JVM default locale and the stored front-end language must switch before the
        // page reloads at the activity's base URL.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", AppPreferences.getInstance(activity).getFrontEndLanguage());
        assertEquals(activity.baseUrl, lastLoadedUrl(activity));
    }

    @Test
    public void loginSettingHandsARefreshedPushTokenToThePageOnce() {
        MainActivity activity = startMain();
        // Seeds a stored token and sets the invalidation flag, which makes the next login setting
        // hand the token to the page.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("FirebaseInstanceIdToken", "token-1")
                .putBoolean("FirebaseInstanceIdTokenInvalidatedHack", true).apply();
        // Set here so that the test can see the login path clear it.
        activity.activeUserTracked = true;

        bridge(activity).setSetting("[\"userId\",\"42\"]");
        idle();

        assertEquals("javascript: pushNotification.setDeviceToken('42', 'token-1')", lastLoadedUrl(activity));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FirebaseInstanceIdTokenInvalidatedHack", true));
        assertFalse(activity.activeUserTracked);
        assertTrue(tracker.events.contains("logged_in_success"));

        // A blank page marks the WebView: any second token call would replace it. The flag is now
        // false, so about:blank must remain.
        activity.loadUrl("about:blank");
        bridge(activity).setSetting("[\"userId\",\"42\"]");
        idle();
        assertEquals("about:blank", lastLoadedUrl(activity));
    }

    @Test
    public void shareUrlOffersEveryShareTargetAndTracksTheChosenOne() throws Exception {
        MainActivity activity = startMain();
        // Installs one activity that accepts plain-text ACTION_SEND, which is the only share
        // target the chooser can offer.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        ComponentName messenger = installActivity("org.example.messenger", filter);

        // The argument is a JSON string whose content is itself JSON, so the bridge must decode
        // twice to reach the URL.
        bridge(activity).shareUrl("\"{\\\"url\\\":\\\"https://www.acme-de.example/bet?id=7\\\"}\"");
        idle();

        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.messenger", share.getPackage());
        // The text gets the hashtag prefix, and utm_source is joined with & because the URL
        // already has a query.
        assertEquals("#AcmeWetten https://www.acme-de.example/bet?id=7&utm_source=org.example.messenger",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_betslip), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Simulates the system reporting the chosen component to the receiver, which records it as
        // the share_service parameter.
        new ChooserReceiver().onReceive(activity, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, messenger));
        assertEquals(messenger.toString(), tracker.params.get("share_service").get("share_service"));
    }

    @Test
    public void shareUrlWithNoShareTargetStartsNothing() {
        MainActivity activity = startMain();

        // With no ACTION_SEND handler installed, the bridge must not start even a chooser.
        bridge(activity).shareUrl("\"{\\\"url\\\":\\\"https://www.acme-de.example/bet?id=7\\\"}\"");
        idle();

        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void shareScreenshotSharesAPngThroughTheFileProvider() {
        MainActivity activity = startMain();

        // The screenshot must land as exactly one non-empty PNG under a Screenshots folder in the
        // app's external files, shared as a file-provider URI with the page URL as text.
        bridge(activity).shareScreenshot("{\"url\":\"https://www.acme-de.example/bet\"}");
        idle();

        Intent share = nextStartedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.acme-de.example/bet", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_betslip), share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bundesliga6.fileprovider", image.getAuthority());
        File screenshots = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Screenshots");
        File[] saved = screenshots.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    @Test
    public void appGlobalDataIsShownAndDebugCallsStayRefused() {
        MainActivity activity = startMain();
        JsBridge bridge = bridge(activity);

        // The JSON object is shown in a toast as one "key: value" line per entry.
        bridge.showAppGlobalData("{\"customerId\":\"42\"}");
        idle();
        assertEquals("customerId: 42\n", ShadowToast.getTextOfLatestToast());

        // Debug calls must leave the WebView untouched here: no reload and no cache clear.
        bridge.reloadWebViewDebug();
        bridge.clearWebViewCacheDebug();
        assertEquals(0, shadowOf(webView(activity)).getReloadInvocations());
        assertFalse(shadowOf(webView(activity)).wasClearCacheCalled());
    }
}
