/*
 * A WebView DownloadListener that passes each download URL to the system DownloadManager as a
 * plain request, so the file is fetched outside the WebView.
 */
package ellevex.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.DownloadListener;

public class DownloadStarter implements DownloadListener {

    private static final String TAG = "a";
    private final Context context;

    public DownloadStarter(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // With a null context, the download is dropped silently. Without a DownloadManager
        // service, it is dropped with a logged warning.
        if (context != null) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                downloadManager.enqueue(request);
            } else {
                AppLog.logWarning(TAG, "Download manager is Null. -- skip --");
            }
        }
    }
}
