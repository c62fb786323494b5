/*
 * Handles the side effects of the main WebView's navigation for MainActivity. When a page starts,
 * it picks the status bar color from the URL. When a page finishes, it checks for a placed bet and
 * may start the store rating flow. It then writes tracking identifiers into cookies, copies the
 * session and login cookies into RemoteConfig and AppPreferences, notifies the optional listener
 * and ends the app_load timing. Load errors go to the listener and then to the activity as a load
 * or connection error. When a link is followed, app-scheme links, the casino scheme and native
 * URLs are sent out of the WebView through intents or the shared UrlLauncher.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.Adjust;
import com.bundesliga6.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;

public class ElleVexWebViewClient extends WebViewClient {

    private static final String tag = "o";
    private static final String ADJUST_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    private static final String AFFILIATE_ID = "";
    private final MainActivity activity;
    /**
     * One launcher bound to the activity serves both the casino-scheme fallback and native URLs,
     * so both open the same way.
     */
    private final UrlLauncher urlHandler;
    /**
     * An optional receiver for page-finished and error events; every use checks it for null first.
     */
    private WebViewCallback listener;

    public ElleVexWebViewClient(MainActivity activity) {
        this.urlHandler = new UrlLauncher(activity);
        this.activity = activity;
    }

    /**
     * Runs after each finished page. It adds the advertising and device identifier cookies for the
     * URL, then reads the cookie string again and copies the session ids and the login flag out of
     * it.
     */
    private void updateCookies(String url, Context context) {

        CookieManager cm = CookieManager.getInstance();

        // With no cookies yet for this URL, nothing is injected or parsed; the work is tried again
        // on the next finished page.
        if (cm.getCookie(url) == null) {

            AppLog.logDebug("WebViewClient", "CookieString: null");
            return;
        }


        // The advertising id comes from the default shared preferences, and a missing key gives
        // null. That null fails the isEmpty check below, so no cookie is written for it.
        String google_ad_id = PreferenceManager.getDefaultSharedPreferences(context).getString("google_ad_id", null);

        String android_id = null;
        // If the lookup throws, android_id stays null and its cookie is skipped rather than the
        // whole update being aborted.
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String adid = Adjust.getAdid();

        if (!TextUtils.isEmpty(adid)){

            // cookie item name : adjustADID
            CookieInjector.addCookie("adjustADID", adid, url);
        }

        if (!TextUtils.isEmpty(google_ad_id)){

            // cookie item name : adjustGPS_ADID
            CookieInjector.addCookie("adjustGPS_ADID", google_ad_id, url);
        }

        if (!TextUtils.isEmpty(android_id)){

            // cookie item name : adjustANDROID_ID
            CookieInjector.addCookie("adjustANDROID_ID", android_id, url);
        }

        if (!TextUtils.isEmpty(ADJUST_TOKEN)){

            CookieInjector.addCookie("adjustToken", ADJUST_TOKEN, url);
        }

        if (!TextUtils.isEmpty(AFFILIATE_ID)){

            CookieInjector.addCookie("adjustAffiliateId", AFFILIATE_ID, url);
        }


        // The cookie string is read again after the injections above instead of reusing the first
        // read.
        String cookieString = cm.getCookie(url);

        // A non-null result is treated as an entry whose value sits at index 1; an absent entry
        // gives null and leaves the stored value untouched.
        String[] jsession = SettingsParser.findEntry(cookieString, "JSESSIONID");
        String[] slaveId = SettingsParser.findEntry(cookieString, "SLAVE_ID");
        String[] login = SettingsParser.findEntry(cookieString, "login");

        if (jsession != null) {
            String jsessionValue = jsession[1];
            RemoteConfig.getInstance().setMainSessionId(jsessionValue);
        }
        if (slaveId != null) {
            String slaveValue = slaveId[1];
            RemoteConfig.getInstance().setSlaveSessionId(slaveValue);
        }
        if (login != null) {

            // Only the exact value "1" counts as logged in; "0", "true" or any other value stores
            // false.
            AppPreferences.getInstance(activity).setUserLoggedIn(login[1].equals("1"));
        }
    }

    /**
     * The scheme is matched with contains, not startsWith, so a web URL carrying it inside a
     * parameter also matches. URL-encoding turns "://" into "%3A%2F%2F", which catches the encoded
     * form. Returns true only when the casino app was opened or the launcher reports success.
     */
    private boolean handleCustomScheme(String url) {

        boolean handled = false;

        try {

            String encodedUrl = URLEncoder.encode("tipico-sports-casino://", "UTF-8");

            if (url.contains("tipico-sports-casino://") || url.contains(encodedUrl)) {

                if (url.contains("tipico-sports-casino://")) {

                    AppLog.logTrace("MATCHES ", url);

                }

                if (url.contains(encodedUrl)) {

                    AppLog.logTrace("MATCHED ENCODED", url);

                }


                // When the app is installed, it is opened at its launch screen and the URL itself
                // is not passed on; otherwise the whole URL goes to the launcher.
                boolean casinoAppInstalled = isCasinoAppInstalled();
                if (casinoAppInstalled) {

                    openCasinoApp();
                    handled = true;

                }

                else {

                    handled = urlHandler.launchUrl(url);

                }
            }
        }
        catch (UnsupportedEncodingException e) {

            AppLog.logWarning("Acme", e.getMessage());

        }

        return handled;

    }

    /**
     * The color changes only while sports are disabled in RemoteConfig. It uses the casino color
     * for paths containing "/casino" or known casino game URLs, and the default color otherwise.
     * The else branch runs both for an empty URL and whenever sports are enabled, and leaves the
     * color unchanged.
     */
    private void updateStatusBarColor(String url) {

        if (!TextUtils.isEmpty(url) && !RemoteConfig.getInstance().isSportsEnabled()) {

            if (url.contains("/casino") || UrlClassifier.isKnownCasinoGameUrl(url)) {

                StatusBarColor.apply(activity, ContextCompat.getColor(activity, R.color.colorCasinoStatusBar));

            }
            else {

                StatusBarColor.apply(activity, ContextCompat.getColor(activity, R.color.statusBarColor));

            }
        }

        else {
            AppLog.logTrace(tag, "Empty url. Skip updating statusBar color.");
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the catch is the
     * "not installed" path.
     */
    private boolean isCasinoAppInstalled() {

        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("tipico.sports.casino", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Called only after isCasinoAppInstalled returned true.
     */
    private void openCasinoApp() {

        PackageManager pm = activity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("tipico.sports.casino");
        activity.startActivity(launchIntent);

    }

    public WebViewCallback getListener() { return listener; }

    /**
     * Order matters: bet tracking comes first, then the cookie sync, so the listener sees the
     * updated session ids. Timing ends last.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        // A placed bet is recognised only by this fragment in the finished URL; it fires again
        // each time that URL finishes loading.
        boolean betPlaced = url.contains("#editor/delivered");
        AppLog.logTrace("OnPageFinished", "callback is fired for url: " + url);

        if (betPlaced) {

            // if has not been rated yet, increment placed bets counter, display dialog
            AnalyticsManager.getInstance().trackEventWithDefaults("bet_placed");
            // Apps already rated skip the counter entirely. Otherwise each bet increments the
            // count, and the store opens only when the new count is one of the configured values
            // and no rating dialog is on screen.
            if (!AppPreferences.getInstance(activity).isKeyAppRated()) {

                AppPreferences.getInstance(activity).incrementPlacedBetCount();
                if (AppPreferences.isPlacedBetCountInOptions(activity) && !activity.isRatingDialogShowing()) {

                    activity.openPlayStore();

                }
            }

        }

        updateCookies(url, view.getContext());

        if (listener != null) { listener.onPageFinished(view, url); }

        // app_load timing is also finished in onReceivedError, so whichever of page finish or
        // error comes first ends it.
        AnalyticsManager.getInstance().finishTiming("app_load");

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        AppLog.logTrace(tag, "Starting a page with url: " + url);
        updateStatusBarColor(url);

    }

    /**
     * This is the older four-argument error callback. Its only check is whether the activity
     * reports a connection. If connected, it reports both a load error and a name-not-resolved
     * error with the same code; if not, it only sets NO_CONNECTION.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.logTrace("onReceivedError", "for url: " + failingUrl + "["+ errorCode +"]  description: " + description);
        if (listener != null) { listener.onReceivedError(view, errorCode, description, failingUrl); }

        AnalyticsManager.getInstance().finishTiming("app_load");

        if (activity.ensureConnected()) {

            activity.onLoadError(errorCode, description);
            activity.onNameNotResolved(errorCode, description);

        }

        else activity.setConnectionError(LoadError.Type.NO_CONNECTION);

    }

    /**
     * Only logs; the load is not allowed to proceed past the certificate error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        AppLog.logTrace("onReceivedSslError", "for url: " + error.getUrl() + " description: " + error.getPrimaryError());
        // The parent cancels the load.
        super.onReceivedSslError(view, handler, error);

    }

    /**
     * Returning true keeps the WebView from loading the URL; false lets it load normally. The
     * checks run in priority order: app scheme, then casino scheme, then native URL.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        boolean handled = false;
        if (UrlClassifier.startsWithAppScheme(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK with SINGLE_TOP starts the target in its own task and reuses it if it is
            // already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                activity.startActivity(intent);
                return true;
            }
            catch (Exception e) {
                // If no activity can take the intent, the URL falls through to the remaining
                // checks instead of being reported as handled.
                AppLog.logTrace(tag, e.getMessage());
            }
        }

        AppLog.logTrace(tag, "WebviewOverrideUrlLoading: " + url);

        if (url != null) {
            handled = handleCustomScheme(url);

            if (!handled && UrlClassifier.isNativeUrl(url)) {
                // Browser-specific parameters are stripped before handing off; handled becomes
                // whatever the launcher returns.
                handled = urlHandler.launchUrl(UrlCleaner.stripBrowserParams(url));
            }
        }

        return handled;
    }
}
