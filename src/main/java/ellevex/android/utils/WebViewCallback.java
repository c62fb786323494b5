package ellevex.android.utils;

import android.webkit.WebView;

public interface WebViewCallback {
    void onPageFinished(WebView webView, String url);

    void onPageStarted(String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onExternalLink(String url);

    void onUrlOpened(String url);
}
