/*
 * Calls the main activity's web view client and chrome client directly and checks what they do.
 * The tests cover which URLs leave the web view, the casino app link, popups and downloads,
 * cookies read back after a page load, certificate errors, the rating prompt after bets, and the
 * status bar colour for each section. Started activities are read one at a time with
 * `nextStartedActivity`, so each check matches the intent fired by the call just before it.
 */
package ellevex.android.utils;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ElleVexWebViewClientTest extends AppTestCase {

    @Test
    public void appSchemesAndNativeLinksOpenOutsideWithoutBrowserFlags() {
        MainActivity activity = startMain();
        installBrowser();
        ElleVexWebViewClient client = activity.getWebViewClient();

        // A custom scheme is handed to another app. The intent carries the new-task flag, and
        // returning true stops the web view from loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "acme://bet/1"));
        Intent appIntent = nextStartedActivity(activity);
        assertEquals("acme://bet/1", appIntent.getDataString());
        assertTrue((appIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The "nativeBrowser=true" marker sends the link outside, and it is removed from the URL
        // while the other parameters stay.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://news.example/a?nativeBrowser=true&id=2"));
        assertEquals("https://news.example/a?id=2", nextStartedActivity(activity).getDataString());

        // A page on the app's own site stays in the web view, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "https://www.acme-de.example/live"));
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void casinoSchemeOpensTheCasinoAppOrElseItsLink() {
        MainActivity activity = startMain();
        ElleVexWebViewClient client = activity.getWebViewClient();
        String casinoLink = "https://go.example/?to=tipico-sports-casino://lobby";
        installBrowser();

        // While no app handles the casino scheme found in the query, the link itself is opened
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), casinoLink));
        assertEquals(casinoLink, nextStartedActivity(activity).getDataString());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once an app under that package has a launcher activity, the same link starts that
        // component instead.
        ComponentName casino = installActivity("tipico.sports.casino", launcher);

        assertTrue(client.shouldOverrideUrlLoading(webView(activity), casinoLink));
        assertEquals(casino, nextStartedActivity(activity).getComponent());
    }

    @Test
    public void popupWindowsOpenOutsideAndDownloadsGoToDownloadManager() {
        MainActivity activity = startMain();
        installBrowser();
        WebView webView = webView(activity);

        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(), 0, transport);
        // Returning true together with a web view placed in the transport accepts the popup. The
        // first page the popup starts is sent outside, and the popup is destroyed.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://promo.example/popup", null);
        assertEquals("https://promo.example/popup", nextStartedActivity(activity).getDataString());
        assertTrue(shadowOf(popup).wasDestroyCalled());

        // A download request is passed to the system download manager as its first queued request.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://files.example/terms.pdf", "agent", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://files.example/terms.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void pageFinishedReadsCookiesBackAndAddsTheAdjustIds() {
        MainActivity activity = startMain();
        String url = "https://www.acme-de.example/";
        // The Google ad id is seeded in preferences because the adjustGPS_ADID cookie checked
        // below takes its value from there.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("google_ad_id", "gaid-1").apply();
        CookieManager.getInstance().setCookie(url, "JSESSIONID=j-1");
        CookieManager.getInstance().setCookie(url, "SLAVE_ID=s-1");
        CookieManager.getInstance().setCookie(url, "login=1");

        // After the page finishes, the session ids are copied from the JSESSIONID and SLAVE_ID
        // cookies into the remote config, and "login=1" marks the user as logged in.
        activity.getWebViewClient().onPageFinished(webView(activity), url);

        assertEquals("j-1", RemoteConfig.getInstance().getMainSessionId());
        assertEquals("s-1", RemoteConfig.getInstance().getSlaveSessionId());
        assertTrue(AppPreferences.getInstance(activity).isUserLoggedIn());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("adjustGPS_ADID=gaid-1"));
        assertTrue(cookies, cookies.contains("adjustToken=YOUR_ADJUST_APP_TOKEN"));
    }

    @Test
    public void aCertificateErrorCancelsTheLoad() {
        MainActivity activity = startMain();
        // A one-element array lets the anonymous handler record the call, because a local boolean
        // can't be assigned from inside it.
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        String url = "https://www.acme-de.example/";
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("site", "unknown CA", new Date(), new Date()), url);

        // An untrusted certificate must cancel the load and not continue it.
        activity.getWebViewClient().onReceivedSslError(webView(activity), handler, error);

        assertTrue(cancelled[0]);
    }

    @Test
    public void theFifthPlacedBetAsksForARating() {
        MainActivity activity = startMain();
        String betPlaced = "https://www.acme-de.example/#editor/delivered";
        // Four finished "#editor/delivered" pages show no dialog. The fifth opens the rating
        // prompt, and five matches the first entry of the default app_review_csv value "5,10,20"
        // checked in the loader test.
        for (int bet = 1; bet <= 4; bet++) {
            activity.getWebViewClient().onPageFinished(webView(activity), betPlaced);
        }
        assertNull(ShadowDialog.getLatestDialog());

        activity.getWebViewClient().onPageFinished(webView(activity), betPlaced);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.b6_app_rate_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(tracker.events.contains("bet_placed"));
    }

    @Test
    public void statusBarTakesTheCasinoOrSportsColourOfThePage() {
        MainActivity activity = startMain();
        ElleVexWebViewClient client = activity.getWebViewClient();

        // A URL under "/casino" switches the status bar to the casino colour, and a sports URL
        // switches it back.
        client.onPageStarted(webView(activity), "https://www.acme-de.example/casino/slots", null);
        assertEquals(ContextCompat.getColor(activity, R.color.colorCasinoStatusBar), activity.getWindow().getStatusBarColor());

        client.onPageStarted(webView(activity), "https://www.acme-de.example/sports", null);
        assertEquals(ContextCompat.getColor(activity, R.color.statusBarColor), activity.getWindow().getStatusBarColor());
    }
}
