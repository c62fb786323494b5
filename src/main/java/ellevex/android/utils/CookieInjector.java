/*
 * Prepends one cookie pair to the cookies that the WebView CookieManager already holds for a URL,
 * then writes the combined string back. It then persists the change through CookieSyncManager
 * before Lollipop and through flush() from Lollipop on.
 */
package ellevex.android.utils;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ellevex.android.app.ElleVexApplication;

final class CookieInjector {

    private static final String TAG = "g";

    static void addCookie(String key, String value, String url) {
        AppLog.logTrace(TAG,"Trying to add cookie[" + key + " -> " + value + "] to url: " + url);
        CookieSyncManager cookieSyncManager = null;
        if (!DeviceUtils.isAtLeastLollipop()) {
            cookieSyncManager = CookieSyncManager.createInstance(ElleVexApplication.getInstance());
            cookieSyncManager.startSync();
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String parsedCookie = cookieManager.getCookie(url);
        // If the URL has no existing cookie, nothing is added.
        if (parsedCookie == null) {
            AppLog.logWarning(TAG,"Cookie for url: " + url + " is null. -- skip --");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // For example, key lang, value de and stored cookies sid=1 give lang=de; sid=1.
        sb.append(key).append("=").append(value);
        sb.append("; ");
        sb.append(parsedCookie);

        cookieManager.setCookie(url, sb.toString());
        if (DeviceUtils.isAtLeastLollipop()) {
            cookieManager.flush();
        } else if (cookieSyncManager != null) {
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Don't let anyone instantiate.
     */
    private CookieInjector(){}
}
