/*
 * Shows the site in one WebView behind a splash view and drives startup. onCreate adds the splash,
 * connects the WebView to the JsBridge, the ElleVexWebViewClient, the file chooser and the
 * download starter, and starts the remote config loader when checkPlayServices passes. No page
 * loads until onConfigLoaded. It stores the config values, then either shows the upgrade screen or
 * loads baseUrl, a notification path or the start URL. The tests reach the public methods such as
 * onStartupComplete, setConnectionError and onLoadError through the web client and the bridge.
 * baseUrl is the shared state that retries and notifications reload.
 */
package ellevex.android.activities;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bundesliga6.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.customercard.CustomerCard;
import ellevex.android.fingerprint.FingerprintBridge;
import ellevex.android.service.NotificationHelper;
import ellevex.android.service.SplashScreensLoaderService;
import ellevex.android.setup.HockeyAppSetup;
import ellevex.android.setup.RemoteConfigLoader;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;
import ellevex.android.utils.AppRateHelper;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.DownloadStarter;
import ellevex.android.utils.ElleVexWebViewClient;
import ellevex.android.utils.JsBridge;
import ellevex.android.utils.LoadError;
import ellevex.android.utils.RemoteConfig;
import ellevex.android.utils.StringCallback;
import ellevex.android.utils.WebChromeFileChooser;
import ellevex.android.views.KahnSplashScreenView;
import ellevex.android.views.RateDialogFragment;
import ellevex.android.views.SplashScreenView;
import ellevex.android.views.TutorialView;

/**
 * Hosts the site's WebView under the splash, and joins the bridge, clients, remote config, push
 * and rating parts to it.
 */
public class MainActivity extends AppCompatActivity implements RateDialogFragment.LowRatingListener,
        SplashScreenView.RetryListener, RemoteConfigLoader.RemoteConfigListener {

    private static final String TAG = "MainActivity";
    /**
     * Tag shared by checkRateDialog, which shows the dialog, and isRatingDialogShowing, which
     * looks it up again; both must use the same tag for the duplicate check to work.
     */
    private static final String RATE_DIALOG_TAG = "tag-rate-dialog";
    public static final int ACTIVITY_REQUEST_CODE = 9000;

    /**
     * Set by onSaveInstanceState and cleared in onResume; this class never reads it.
     */
    public boolean stateSaved;
    /**
     * onResume calls FingerprintBridge.onAppForeground only once this is false; this class only
     * reads it.
     */
    public boolean firstLaunch = true;
    /**
     * Limits the active_user event to one per activity instance; it is set after the first resume
     * with a logged-in user.
     */
    public boolean activeUserTracked;
    /**
     * Page to load and to reload. A launch notification sets it before config arrives, and
     * initUrls sets it afterwards; onRetry reloads it as it stands.
     */
    public String baseUrl;

    private ViewGroup rootLayout;
    private ViewGroup contentLayout;
    private WebView webView;
    private KahnSplashScreenView splashView;
    private ElleVexWebViewClient webViewClient;
    private WebChromeFileChooser fileChooser;
    private NotificationHelper notificationHelper;
    /**
     * Copied from show_application_review_dialog and false until onConfigLoaded runs, so
     * checkRateDialog shows nothing before config arrives.
     */
    private boolean showRateDialog;

    /**
     * A notification's action is a path appended to the start URL.
     */
    private final StringCallback onNotificationAction = new StringCallback() {
        @Override
        public void accept(String action) {
            // For example, the action #mybets loads the start URL followed by #mybets, and
            // initUrls also makes that page the retry target.
            initUrls(getString(R.string.start_url) + action);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app_load timer starts before any view work, so the interval covers the whole start;
        // the tests see the interval once the web client's onPageFinished runs.
        AnalyticsManager.getInstance().startTiming("app_load");
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);
        webView = findViewById(R.id.web_view);
        // The splash goes into the root layout before the WebView is configured, so the page stays
        // covered until onStartupComplete removes it.
        showSplash();
        initWebView();

        // Counts this launch before config arrives; the tests read a count of 1 after the first
        // start.
        AppPreferences.getInstance(this).incrementB6AppLaunchCount();
        HockeyAppSetup hockeyAppSetup = new HockeyAppSetup(this);
        hockeyAppSetup.initHockeyApp();
        DeviceUtils.isRooted();
        hockeyAppSetup.checkForUpdates();
        startService(new Intent(this, SplashScreensLoaderService.class));
        // Kept in a field because onNewIntent reuses it for later notifications.
        notificationHelper = new NotificationHelper(this);
        // At start the action only sets the page that onConfigLoaded loads.
        notificationHelper.handleNotificationIntent(getIntent(), new StringCallback() {
            @Override
            public void accept(String action) {
                baseUrl = getString(R.string.start_url) + action;
            }
        });

        // Without Play services no loader starts, so onConfigLoaded never runs and no page loads;
        // the tests show an error dialog whose dismissal finishes the activity.
        if (RemoteConfigLoader.checkPlayServices(this)) {
            // This activity is both the context and the listener whose onConfigLoaded receives the
            // values.
            new RemoteConfigLoader(this).start(this);
        }
    }

    /**
     * Builds a new splash on each call, makes this activity its retry listener and adds it last,
     * on top of the root layout; setConnectionError calls it again after the old splash was
     * removed.
     */
    private void showSplash() {
        splashView = new KahnSplashScreenView(this);
        splashView.setListener(this);
        rootLayout.addView(splashView);
        splashView.resumeProgress(this);
    }

    /**
     * JavaScript and DOM storage are on for the site. The bridge is exposed to page scripts under
     * the name Android. The client and chrome objects are kept in fields so getWebViewClient and
     * the result callbacks can reach them.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webViewClient = new ElleVexWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        fileChooser = new WebChromeFileChooser(this);
        webView.setWebChromeClient(fileChooser);
        webView.setDownloadListener(new DownloadStarter(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the launch intent.
        setIntent(intent);
        // Unlike the launch intent in onCreate, a later notification loads its page at once
        // through initUrls.
        notificationHelper.handleNotificationIntent(intent, onNotificationAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        if (!firstLaunch) {
            FingerprintBridge.getInstance(this).onAppForeground();
        }
        // Sent at most once per instance, and only when a user is logged in, so a login before a
        // later resume still counts.
        if (!activeUserTracked && AppPreferences.getInstance(this).isUserLoggedIn()) {
            AnalyticsManager.getInstance().trackEventWithDefaults("active_user");
            activeUserTracked = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Each value is read by key with DeviceUtils.getValue and typed by the class passed in. Some
     * values go to the RemoteConfig singleton and others to AppPreferences, where other classes
     * read them.
     */
    @Override
    public void onConfigLoaded(Map<String, Object> configValues) {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        remoteConfig.setRegexFilter(DeviceUtils.getValue(configValues, "browser_url_regex", String.class));
        remoteConfig.setPassGenerationUrl(DeviceUtils.getValue(configValues, "url_pk_pass_generation", String.class));
        remoteConfig.setFingerprintEnabled(DeviceUtils.getValue(configValues, "enable_finger_print", Boolean.class));
        remoteConfig.setPushTutorialEnabled(DeviceUtils.getValue(configValues, "show_notifications_tutorial", Boolean.class));
        remoteConfig.setLaunchCountOptions(DeviceUtils.getValue(configValues, "app_review_csv", String.class));
        AppPreferences preferences = AppPreferences.getInstance(this);
        preferences.setPushNotificationsEnabled(DeviceUtils.getValue(configValues, "enable_push_notifications", Boolean.class));
        preferences.setIpRedirectCountryCodes(DeviceUtils.getValue(configValues, "ip_redirect_country_codes", String.class));
        showRateDialog = DeviceUtils.getValue(configValues, "show_application_review_dialog", Boolean.class);

        // Force upgrade stops here: the splash shows the upgrade message, and no URL loads, not
        // even one from a notification. The push tutorial is skipped too.
        if (DeviceUtils.getValue(configValues, "force_upgrade", Boolean.class)) {
            ((TextView) splashView.findViewById(R.id.description_upgrade_required))
                    .setText(DeviceUtils.getValue(configValues, "msg_upgrade_dialog", String.class));
            splashView.showUpgradeRequired();
            return;
        }
        // A notification path stored in onCreate wins over the start URL, and initUrls records the
        // choice as baseUrl.
        initUrls(baseUrl != null ? baseUrl : getString(R.string.start_url));

        // The tutorial shows only when config enables it and TutorialView has not yet stored
        // PUSH_TUTORIAL_VIEWED in the default preferences.
        boolean tutorialViewed = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PUSH_TUTORIAL_VIEWED", false);
        if (DeviceUtils.getValue(configValues, "show_notifications_tutorial", Boolean.class) && !tutorialViewed) {
            rootLayout.addView(new TutorialView(this));
        }
    }

    /**
     * Unlike loadUrl, records the URL as baseUrl, so a retry returns to it.
     */
    public void initUrls(String url) {
        baseUrl = url;
        webView.loadUrl(url);
    }

    /**
     * Loads without touching baseUrl; the javascript: calls into the page go through here.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public ElleVexWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    /**
     * Calls AppGlobal.notifyUsername in the current page, which must define it.
     */
    public void notifyUsername() {
        loadUrl("javascript: AppGlobal.notifyUsername()");
    }

    public void notifyWebViewEvent(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Hands a push token refreshed since the last login to the page, once.
     */
    public void onDeviceTokenReceived(String userId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag in the default preferences marks a token not yet sent. Clearing it after the
        // call makes later calls do nothing until it is set again.
        if (preferences.getBoolean("FirebaseInstanceIdTokenInvalidatedHack", false)) {
            String token = preferences.getString("FirebaseInstanceIdToken", null);
            // userId and the stored token are placed inside quoted JavaScript strings; a missing
            // token becomes the text null.
            loadUrl("javascript: pushNotification.setDeviceToken('" + userId + "', '" + token + "')");
            preferences.edit().putBoolean("FirebaseInstanceIdTokenInvalidatedHack", false).apply();
        }
    }

    public void onStartupComplete() {
        // After this the splash has no parent, which is how setConnectionError knows to build a
        // new one.
        splashView.removeFromParent();
        webView.setVisibility(WebView.VISIBLE);
    }

    public void onPageLoadProgress(int progress) {
        AppLog.logTrace(TAG, "Page load progress: " + progress);
    }

    /**
     * True only when there is an active network that reports itself connected; null network info
     * gives false.
     */
    public boolean ensureConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A removed splash has lost its bindings, so a new one is shown.
     */
    public void setConnectionError(LoadError.Type type) {
        AppLog.logWarning(TAG, "Connection error: " + type);
        // getParent is null once onStartupComplete has removed the splash.
        if (splashView.getParent() == null) {
            showSplash();
        }
        // Every error type shows the same message; the type is only logged.
        splashView.resetAndShowNoConnection(this, R.string.no_connection_text);
    }

    /**
     * Tracks page_load_error with the code and the description, both as strings. A timeout with
     * the description timeout records that code's number and the word timeout.
     */
    public void onLoadError(int errorCode, String description) {
        Map<String, String> params = new ArrayMap<>();
        params.put("error_code", String.valueOf(errorCode));
        params.put("description", description);
        AnalyticsManager.getInstance().trackEvent("page_load_error", params);
    }

    public void onNameNotResolved(int errorCode, String description) {
        // Only ERROR_HOST_LOOKUP shows the error screen; the tests show that other codes while
        // connected are only tracked.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            setConnectionError(LoadError.Type.NAME_NOT_RESOLVED);
        }
    }

    @Override
    public void onRetry() {
        // Reloads baseUrl with loadUrl, since baseUrl already names the page to return to.
        loadUrl(baseUrl);
    }

    public void checkRateDialog() {
        // Shows the dialog only when config allows it, the app is not rated yet, this launch count
        // is among the config's options and no rating dialog is on screen.
        if (showRateDialog && !AppPreferences.getInstance(this).isKeyAppRated()
                && AppPreferences.isLaunchCountInOptions(this) && !isRatingDialogShowing()) {
            new RateDialogFragment().show(getFragmentManager(), RATE_DIALOG_TAG);
        }
    }

    public boolean isRatingDialogShowing() {
        DialogFragment rateDialog = (DialogFragment) getFragmentManager().findFragmentByTag(RATE_DIALOG_TAG);
        // The fragment can exist without a dialog, or with a hidden one, so each step is checked.
        return rateDialog != null && rateDialog.getDialog() != null && rateDialog.getDialog().isShowing();
    }

    public void openPlayStore() {
        AppRateHelper.showRateDialog(this);
    }

    @Override
    public void onLowRating(float value) {
        AppRateHelper.showDislikeDialog(this);
    }

    public void setAppRating(float rating) {
        // Any rating above zero counts as rated and stops checkRateDialog; a rating of 0 stores
        // false.
        AppPreferences.getInstance(this).setKeyAppRated(rating > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File chooser results go back to the chooser and end here; any other result is parsed as
        // a barcode scan.
        if (requestCode == WebChromeFileChooser.FILE_CHOOSER_REQUEST
                || requestCode == WebChromeFileChooser.LEGACY_FILE_CHOOSER_REQUEST) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // parseActivityResult returns null for request codes that are not the scanner's, and the
        // contents are null when the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            CustomerCard.handleScanResult(this, scanResult.getContents());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded whatever the request code.
        fileChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
