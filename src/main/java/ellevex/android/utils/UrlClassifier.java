package ellevex.android.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class UrlClassifier {

    private static final String TAG = "w";

    private static final ArrayList<String> knownCasinoHosts = new ArrayList<String>() {{
        add("gamelaunch.everymatrix.com");
        add("acme-static.casino.example");
        add("mobile2.gameassists.co.uk");
        add("greentube.com");
        add("allianceservices.im");
        add("thunderkick.com");
        add("game.itsreal.live");
        add("acme-game.casino.example");
    }};

    private UrlClassifier() {
    }

    static boolean isNativeUrl(String url) {
        return startsWithAppScheme(url) || isPaymentPageUrl(url) || isPaypalUrl(url) ||
                isFeedbackUrl(url) || isMobileCasinoUrl(url) || isCasinoScheme(url) ||
                isAndroidLandingPage(url) || containsBrowserFlag(url) || matchesRemoteConfigRegex(url) ||
                isConfiguredCasinoUrl(url);
    }

    private static boolean isOwnUrl(URL parsedUrl) {
        return hasProductionHost(parsedUrl) || hasDevelopmentHost(parsedUrl);
    }

    public static boolean startsWithAppScheme(String url) {
        return url.startsWith("acme") || url.startsWith("intent");
    }

    private static boolean hasProductionHost(URL url) {
        return url.getHost().endsWith("acme-de.example") || url.getHost().endsWith("acme-com.example") || url.getHost()
                .endsWith("acme-at.example");
    }

    static boolean isKnownCasinoGameUrl(String url) {
        boolean isCasino = false;
        for (String casinoHost : knownCasinoHosts) {
            if (url.contains(casinoHost)) {
                isCasino = true;
                break;
            }
        }
        AppLog.logTrace(TAG, "««« isKnownCasinoGameUrl [url = " + url + "] -> " + isCasino);
        return isCasino;
    }

    private static boolean hasDevelopmentHost(URL url) {
        final String host = url.getHost();
        return (host.endsWith("acme-dev-de.example") || host.endsWith("acme-dev-com.example") || (host.endsWith("acme-dev-at.example") ||
                host.endsWith("cloud.acme-apps.example") || host.endsWith("acme-local.example")));
    }

    private static boolean containsBrowserFlag(String url) {
        return url.contains("nativeBrowser=true") || url.contains("browser=true");
    }

    private static boolean hasRootPath(URL url) {
        return url.getPath()
                .equals("/");
    }

    private static boolean isPaypalUrl(String url) {
        return "https://c.paypal.com".equals(url) || "https://www.paypalobjects.com".equals(url)
                || "https://phx.stats.paypal.com".equals(url) || "https://b.stats.paypal.com".equals(url)
                || "https://slc.stats.paypal.com".equals(url);
    }

    private static boolean hasAndroidRef(URL url) {
        return url.getRef() != null && url.getRef()
                .equals("android");
    }

    private static boolean isPaymentPageUrl(String url) {
        return "http://www.acme-pay.example/android/".equals(url)
                || "https://www.acme-pay.example/android/".equals(url);
    }

    private static boolean isFeedbackUrl(String url) {
        return url != null && url.contains("https://acme-feedback.example/");
    }

    private static boolean isMobileCasinoUrl(String url) {
        return url.startsWith("https://m-casino.acme");
    }

    private static boolean isCasinoScheme(String url) {
        return url != null && url.startsWith("acme-casino://");
    }

    private static boolean isAndroidLandingPage(String url) {
        try {
            if (url != null) {
                final URL parsedUrl = new URL(url);
                return isOwnUrl(parsedUrl) && hasRootPath(parsedUrl) && hasAndroidRef(parsedUrl);
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            AppLog.logWarning("Acme", e.getMessage());
            return false;
        }
    }

    private static boolean matchesRemoteConfigRegex(String url) {
        final String regexFilter = RemoteConfig.getInstance().getRegexFilter();
        final boolean matches = url.matches(regexFilter);
        AppLog.logWarning("Acme", "Does " + url + " match " + regexFilter + " ?: " + matches);
        AppLog.logTrace(TAG, "««« isKnownRemoteConfigRegEx [url = " + url + "] -> " + matches);
        return matches;
    }

    private static boolean isConfiguredCasinoUrl(String url) {
        return url != null && url.equals(RemoteConfig.getInstance().getCasinoUrl());
    }

}
