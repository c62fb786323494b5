/*
 * Exposes methods to the page's JavaScript through the WebView interface. Calls from JS arrive off
 * the main thread, so anything that touches views or loads a URL is posted to the main looper.
 * Stored credentials flow both ways: the set methods decode a JSON string with Gson into
 * AppPreferences. The get methods read the value back and push it into the page by loading a
 * javascript: URL that calls a login.* function. Other entry points relay settings, sharing,
 * startup completion and fingerprint prompts to MainActivity, RemoteConfig and FingerprintBridge.
 */
package ellevex.android.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.bundesliga6.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ellevex.android.customercard.CustomerCard;
import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.app.ElleVexApplication;
import ellevex.android.fingerprint.FingerprintBridge;
import ellevex.android.receiver.ChooserReceiver;

public class JsBridge {

    private static final String tag = "l";
    /**
     * Opens URLs from openInBrowser outside the WebView.
     */
    private UrlLauncher browser;
    private MainActivity activity;

    public JsBridge(MainActivity mainActivity) {

        activity = mainActivity;
        browser = new UrlLauncher(mainActivity);

    }

    /**
     * Reads the first token. If it is a double-quoted string, its unwrapped and unescaped contents
     * are returned. For example, "{\"url\":\"a\"}" becomes {"url":"a"}. Input that starts with any
     * other character is returned unchanged, and so is a single-quoted string.
     */
    private String unquote(String value) {
        StreamTokenizer st = new StreamTokenizer(new StringReader(value));
        try {
            st.nextToken();
            if (st.ttype == '"') value = st.sval;
        } catch (IOException e) {
            AppLog.logInfo(e.toString());
        }
        return value;
    }

    // escape a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the escapes added by later replacements are not doubled
        // again; for example, it's becomes it\'s. A null input becomes the text null.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * True when remote config disables the tutorial or the viewed flag is stored. False only when
     * the tutorial is enabled and not yet seen.
     */
    private boolean isPushTutorialPassed() {

        RemoteConfig rc = RemoteConfig.getInstance();
        boolean pushTutorialEnabled = rc.isPushTutorialEnabled();
        if (!pushTutorialEnabled) {
            return true;
        }

        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean tutorialSeen = pm.getBoolean("PUSH_TUTORIAL_VIEWED", false);
        if (!tutorialSeen) {
            AppLog.logTrace(tag, "Push tutorial is not yet seen. -- skip --");
            return false;
        }
        return true;
    }

    /**
     * The user id goes to the activity on the UI thread, is set as the Firebase user id and resets
     * activeUserTracked to false before the login event is tracked.
     */
    private void onLoggedIn(final String userId) {

        activity.runOnUiThread(new Runnable() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void run() {

                activity.onDeviceTokenReceived(userId);

            }
        });

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setUserId(userId);
        activity.activeUserTracked = false;

        AnalyticsManager.getInstance().trackEventWithDefaults("logged_in_success");

    }

    /**
     * An empty string returns null without logging, and invalid JSON returns null after logging;
     * callers treat null as "no data".
     */
    private JSONObject parseJson(String jsonContent) {
        JSONObject json = null;
        if (!jsonContent.isEmpty()) {
            try {
                json = new JSONObject(jsonContent);
                AppLog.logTrace(tag, "Stringified jsonContent: " + jsonContent + "converted to json object");
            } catch (JSONException e) {
                AppLog.logError(tag, "Unable to convert jsonContent: " + jsonContent + " to JSON object", e);
                return null;
            }
        }
        return json;
    }

    @JavascriptInterface
    public void AppGlobalUsername(String jsonString) {
        CustomerCard.showCustomerId(jsonString);
    }

    @JavascriptInterface
    public void clearWebViewCacheDebug() {

        AppLog.logTrace(tag, "clearWebViewCache call from JS: Disallowed");

    }

    @JavascriptInterface
    public void deletePassword() {
        AppPreferences.getInstance(activity).removePassword();
    }

    @JavascriptInterface
    public void deleteUsername() {
        AppPreferences.getInstance(activity).removeUsername();
    }

    @JavascriptInterface
    public void getPassword() {

        // WebView calls must run on the main thread, so the reply is loaded through a main-looper
        // post rather than from this JS thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                final String password = AppPreferences.getInstance(activity).getPassword();
                // The value is escaped because it is placed inside a single-quoted JavaScript
                // literal; a quote in the password would otherwise end the string.
                activity.loadUrl("javascript: login.putPasswordIntoBrowserLocalStorage('" + escapeJs(password) + "')");

            }
        });
    }

    @JavascriptInterface
    public void getQuickLogin() {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                final String quicklogin = AppPreferences.getInstance(activity).getQuickLogin();
                // Same reply pattern as getPassword, targeting the quick-login store function.
                activity.loadUrl("javascript: login.putQuickLoginIntoBrowserLocalStorage('" + escapeJs(quicklogin) + "')");

            }
        });
    }

    @JavascriptInterface
    public void getUsername() {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                final String username = AppPreferences.getInstance(activity).getUsername();
                // Same reply pattern as getPassword, targeting the username store function.
                activity.loadUrl("javascript: login.putUsernameIntoBrowserLocalStorage('"+ escapeJs(username) +"')");

            }
        });
    }

    @JavascriptInterface
    public boolean isTouchIDEnabled() {

        return DeviceUtils.isFingerprintAvailable();

    }

    @JavascriptInterface
    public boolean isTouchIDSetup() {

        return DeviceUtils.hasFingerprintEnrolled();

    }

    @JavascriptInterface
    public void openInBrowser(String jsonString) {

        AppLog.logTrace(tag, "Trying to open URL in native default browser");

        JSONObject json = parseJson(jsonString);

        if (json == null || json.isNull("url")) {
            return;
        }

        try {

            String url = json.getString("url");
            if (URLUtil.isValidUrl(url) && UrlClassifier.isNativeUrl(url)) {

                browser.launchUrl(url);
                AppLog.logTrace(tag, "Opened URL: " + url + " in native default browser");

            }

            else {

                AppLog.logTrace(tag, "Invalid url: " + url);

            }

        } catch (JSONException e) {

            AppLog.logError(tag, "Unable to get url attribute", e);

        }

    }

    @JavascriptInterface
    public void predictionSubmitted() {

        activity.checkRateDialog();

    }

    @JavascriptInterface
    public void reloadWebViewDebug() {

        AppLog.logTrace(tag, "reloadWebViewDebug call from JS: Disallowed");

    }

    @JavascriptInterface
    public void setExternalUrl(String jsonCallback) {

        AppLog.logTrace(tag, "Trying to setup external url: " + jsonCallback);

        try {
            Gson json = new Gson();
            String casinoUrl = json.fromJson(jsonCallback, String.class);
            RemoteConfig.getInstance().setCasinoUrl(casinoUrl);

        }

        catch (JsonSyntaxException e) {

            AppLog.logError(tag, "Unable to set external url: " + jsonCallback, e);

        }

    }

    /**
     * startup completion is posted to the main thread. isFinishing is checked again inside the
     * post because the activity may close between posting and running.
     */
    @JavascriptInterface
    public void setLoaded() {

        if (activity != null) {

            AppLog.logTrace(tag, "setLoaded called from JS");

            final Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (activity != null && !activity.isFinishing()) {

                        activity.onStartupComplete();

                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void setPassword(String jsonCallback) {
        Gson json = new Gson();
        String password = json.fromJson(jsonCallback, String.class);
        AppPreferences.getInstance(activity).setPassword(password);
    }

    @JavascriptInterface
    public void setQuickLogin(String jsonCallback) {
        Gson json = new Gson();
        String quickLogin = json.fromJson(jsonCallback, String.class);
        AppPreferences.getInstance(activity).setQuickLogin(quickLogin);
    }

    @JavascriptInterface
    public void setSetting(String key_array){

        AppLog.logTrace(tag, "setSetting called from JS");

        try {
            if (activity != null) {

                JSONArray array = new JSONArray(key_array);
                for (int i = 0; i< array.length(); i+=2) {
                    String key = array.getString(i);
                    String value = array.getString(i+1);
                    if ("language".equals(key)) {
                        AppLog.logTrace("JavaScriptInterface setSetting", "language: " + value);
                        AppPreferences.getInstance(activity).setFrontEndLanguage(value);
                        // Called after the language is saved so the rebuilt URLs read the new
                        // setting.
                        activity.initUrls(activity.baseUrl);

                    }
                    if ("userId".equals(key)) {
                        AppLog.logTrace("JavaScriptInterface setSetting", "userId: " + value);
                        onLoggedIn(value);
                    }
                }

            }
        }
        catch (JSONException | IndexOutOfBoundsException ex) {

            AppLog.logThrowable(ex);

        }
        catch (NullPointerException e) {

            FirebaseCrash.report(e);

        }

    }

    @JavascriptInterface
    public void setUsername(String jsonCallback) {

        Gson json = new Gson();
        String username = json.fromJson(jsonCallback, String.class);
        AppPreferences.getInstance(activity).setUsername(username);

    }

    @JavascriptInterface
    public void shareScreenshot(final String jsonString){

        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {

                    JSONObject jsonObject = parseJson(jsonString);
                    String url = "";

                    try {
                        url = jsonObject.getString("url");
                        AppLog.logVerbose("JavascriptInterface shareUrl: " + url);

                    } catch (NullPointerException | JSONException e) {
                        e.printStackTrace();
                    }

                    // create bitmap screenshot
                    Bitmap screenBitmap = ScreenshotUtils.captureView(activity.getContentLayout());
                    // save bitmap to the external files directory

                    String path = ElleVexApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/Screenshots";

                    // The millisecond timestamp gives each capture its own name, because
                    // saveBitmap keeps an existing file instead of overwriting it.
                    File savedBitmap = ScreenshotUtils.saveBitmap(path,"acme_img" + System.currentTimeMillis() + ".png",screenBitmap);

                    if (savedBitmap!=null){

                        ScreenshotUtils.shareImage(activity,url,savedBitmap, activity.getString(R.string.share_betslip));

                    }
                }
            }
        });

    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void shareUrl(final String json) {


        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    // The payload may arrive as a JSON string that wraps the JSON object, so it is
                    // unwrapped before parsing.
                    String jsonString = unquote(json);

                    JSONObject jsonObject = parseJson(jsonString);
                    String url = jsonObject.getString("url");
                    AppLog.logVerbose("JavascriptInterface shareUrl: " + url);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    List<Intent> intentShareList = new ArrayList<>();
                    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
                    if (!resInfo.isEmpty()){

                        for (ResolveInfo resInfoItem : resInfo){

                            String packageName = resInfoItem.activityInfo.packageName;
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_betslip));
                            intent.putExtra(Intent.EXTRA_TEXT, "#AcmeWetten " + url + "&utm_source=" + packageName);

                            intent.setPackage(packageName);
                            intent.setClassName(packageName, resInfoItem.activityInfo.name);
                            intentShareList.add(intent);

                        }

                    }

                    Intent chooserIntent;

                    // From API 22 the chooser reports the picked app to ChooserReceiver through an
                    // IntentSender. Older versions cannot do that, so share_service is tracked as
                    // soon as the chooser opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                        Intent receiverIntent = new Intent(activity,ChooserReceiver.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // shares and refreshes its extras each time.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        chooserIntent = Intent.createChooser(intentShareList.remove(intentShareList.size() -1), activity.getString(R.string.share_betslip), pendingIntent.getIntentSender());

                    } else {

                        chooserIntent = Intent.createChooser(intentShareList.remove(intentShareList.size() -1), activity.getString(R.string.share_betslip));

                        AnalyticsManager.getInstance().trackEventWithDefaults("share_service");
                    }

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentShareList.toArray(new Parcelable[intentShareList.size()]));
                    activity.startActivity(chooserIntent);

                } catch (NullPointerException | JSONException | IndexOutOfBoundsException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    AppLog.logInfo(e.getMessage());
                }


            }
        });

    }

    @JavascriptInterface
    public void showAppGlobalData(final String rawUserData) {

        AppLog.logWarning("showAppGlobalData", rawUserData);

        try {

            JSONObject object = new JSONObject(rawUserData.trim());
            Iterator<?> keys = object.keys();
            StringBuilder stringBuilder = new StringBuilder();

            while (keys.hasNext()) {

                String name = (String) keys.next();
                AppLog.logWarning(tag, name + ": " + object.get(name));
                stringBuilder.append(name);
                stringBuilder.append(": ");
                stringBuilder.append(object.get(name));
                stringBuilder.append("\n");

            }

            final String userData = stringBuilder.toString();

            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    activity.notifyWebViewEvent(userData);

                }
            });

        }
        catch (JSONException ex) {

            AppLog.logDebug("showAppGlobalData", ex.getMessage());
        }
    }

    @JavascriptInterface
    public void showCustomerCards() {
        CustomerCard.showCustomerCard(activity);
    }

    @JavascriptInterface
    public void showTouchIDEnablePrompt() {

        RemoteConfig.getInstance().setRedirectEnabled(true);

        boolean tutorialSeen = isPushTutorialPassed();
        if (tutorialSeen) {

            FingerprintBridge.getInstance(activity).showEnableFragment();

        }

        else {

            AppLog.logWarning(tag, "Can't show fingerprint enable because push tutorial is not yet seen. -- skip --");

        }
    }

    @JavascriptInterface
    public void showTouchIDLogin(String jsonCallback) {
        Log.e("Tag","showTouchIDLogin");
        try {

            Gson json = new Gson();
            final String email = json.fromJson(jsonCallback, String.class);
            AppLog.logTrace(tag, "Trying to show TouchID login dialog with email: " + email);

            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (activity != null && !activity.isFinishing()) {

                        try {

                            activity.firstLaunch = false;
                            FingerprintBridge.getInstance(activity).showAuthFragment(email);

                        } catch (Exception e) {

                            // Fragment failures inside the posted task are reported to the crash
                            // service rather than escaping to the main looper.
                            FirebaseCrash.report(e);

                        }

                    }
                }
            });

        }

        catch (JsonSyntaxException e) {

            AppLog.logError(tag, "Unable to show TouchID login dialog for user: " + jsonCallback, e);

        }

        catch (Exception e) {

            AppLog.logThrowable(e);

            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (activity != null && !activity.isFinishing()) {

                        FingerprintBridge.getInstance(activity).onError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);

                    }
                }
            });

        }
    }
}
