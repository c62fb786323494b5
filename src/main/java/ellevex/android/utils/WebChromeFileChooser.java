/*
 * Connects a WebView to native file pickers and to the hosting MainActivity. Upload requests
 * arrive through onShowFileChooser or the openFileChooser overloads, pass storage and camera
 * permission checks, and open a system chooser that can also offer the camera. The outcome comes
 * back through onActivityResult or onRequestPermissionsResult, which the activity has to forward
 * because a WebChromeClient receives neither. deliverResult then answers whichever callback is
 * pending, and the pending callback, chooser parameters and camera file are state shared across
 * these calls.
 */
package ellevex.android.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileNotFoundException;

import ellevex.android.activities.MainActivity;

public class WebChromeFileChooser extends WebChromeClient {

    /**
     * Both codes come from fixed strings through toBoundedHash, so each lies in 0..32766;
     * onActivityResult tells the modern and legacy flows apart by them.
     */
    public final static int FILE_CHOOSER_REQUEST = DeviceUtils.toBoundedHash("ellevex.android.fileChooser");
    public final static int LEGACY_FILE_CHOOSER_REQUEST = DeviceUtils.toBoundedHash("ellevex.android.legacyFileChooser");

    private final MainActivity activity;
    /**
     * Pending callbacks for the API 21+ chooser and for the legacy one; each is cleared after it
     * receives a value.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Kept so the chooser intent can be rebuilt after an asynchronous permission result.
     */
    private FileChooserParams fileChooserParams;
    /**
     * Target of the camera capture; it is set each time startChooser adds the camera option and is
     * read in respondWithCameraResult.
     */
    private File cameraImageFile;
    private Uri cameraImageUri;

    public WebChromeFileChooser(MainActivity activity) {
        this.activity = activity;
    }

    private void openImageChooser() {
        // Without camera permission, this only requests it with code 777, and the chooser is
        // started later from onRequestPermissionsResult.
        if (checkCameraPermission(activity)){
            startChooser(true, fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        }
    }

    private void startChooser(boolean addCameraIntent, Intent fileOpenIntent, int requestCode) {
        Intent intent = Intent.createChooser(fileOpenIntent, "Image Chooser");
        if (addCameraIntent) {
            // Camera shots go to a temp folder under the public Pictures directory, named IMG_
            // followed by System.currentTimeMillis() and .jpg.
            final File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp");

            //If it doesn't exist then create it.
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // Create camera captured image and store into the above folder.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            cameraImageFile = new File(imageStorageDir + File.separator + imageFileName);

            // The camera app writes to this URI through EXTRA_OUTPUT; onActivityResult treats a
            // null result intent as a camera result.
            cameraImageUri = PhotoProvider.getPhotoUri(cameraImageFile);

            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            // Camera capture image
            Intent[] extraIntents = {captureIntent};
            // EXTRA_INITIAL_INTENTS places the capture intent next to the file pickers inside the
            // chooser.
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        }

        // Start the chooser
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean checkStoragePermission(Activity activity) {
        String readPermissionString = Manifest.permission.READ_EXTERNAL_STORAGE;
        String writePermissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Only write permission is checked, but both storage permissions are requested under code
        // 111. A false return means the flow resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity, writePermissionString) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{readPermissionString, writePermissionString}, 111);
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkCameraPermission(Activity activity) {
        String permissionString = Manifest.permission.CAMERA;
        if (ActivityCompat.checkSelfPermission(activity, permissionString) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionString}, 777);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Publishes the captured file to MediaStore and delivers the resulting content URI. A missing
     * file (FileNotFoundException) or a null along the way, such as insertImage returning null,
     * leads to deliverResult(null), so the page's callback is still answered.
     */
    public void respondWithCameraResult(int resultCode) {
        // Callback from Camera Activity
        try {
            AppLog.logDebug("respondToWebviewWithCameraResult", ":(");
            ContentResolver cr = activity.getContentResolver();
            cr.notifyChange(cameraImageUri, null);

            // Insert the captured image into the media store.
            String path = cameraImageFile.getAbsolutePath();
            String inserted = MediaStore.Images.Media.insertImage(cr, path, null, null);
            Uri parsedUri = Uri.parse(inserted);
            // Clearing the file means a later null-intent result without a new capture fails with
            // a NullPointerException and ends in the null-result path.
            cameraImageFile = null;
            deliverResult(parsedUri);
        } catch (FileNotFoundException | NullPointerException e) {
            AppLog.logDebug("respondToWebviewWithCameraResult", e.getMessage());
            deliverResult(null);
        }
    }

    /**
     * A non-null result intent is handled as a picker result, and a null one as a camera capture.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //If there is data in the intent file chooser intent.
        if (intent != null)
        {
            // Get Uri object from intent.
            Uri uri = intent.getData();

            // API 21+ results with FILE_CHOOSER_REQUEST are decoded by
            // FileChooserParams.parseResult, which yields null for a cancelled result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && (requestCode == FILE_CHOOSER_REQUEST) && (filePathCallback != null))
            {
                Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                // Give the uri array to web page.
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            } else if ((requestCode == LEGACY_FILE_CHOOSER_REQUEST) && (uploadMessage != null))
            {
                Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : uri;
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } //If there is not data in the intent file chooser intent.
        else
            respondWithCameraResult(resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // Check if response for requesting permission
        boolean permissionGranted = result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED;

        // Only result[0] is examined: for code 111 that is READ_EXTERNAL_STORAGE, and for 777 it
        // is CAMERA.
        switch (requestCode) {
            case 111:
                // Once storage is granted, the camera check follows and may trigger a second
                // request with code 777. A denial answers the page with null, so its callback does
                // not stay pending.
                if (permissionGranted) {
                    AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Granted.");
                    openImageChooser();
                } else {
                    AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Denied.");
                    deliverResult(null);
                }
                break;
            case 777:
                AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onRequestPermissionsResult: CAMERA_PERMISSION_REQUEST_CODE Granted?" + permissionGranted);
                // The chooser opens either way, but the camera option is added only when the
                // permission was granted.
                startChooser(permissionGranted, fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
                break;
            // Any other request code that reaches this object is reported to FirebaseCrash.
            default:
                // Ignoring all other permission requests.
                FirebaseCrash.report(new Throwable("FileChoosingWebChromeClient handling permission it didn't request"));
        }
    }

    /**
     * Prefers the API 21+ callback, wrapping the URI in a one-element array or passing null for no
     * selection; otherwise it answers the legacy callback. Each callback is nulled after use, so
     * repeated calls answer it at most once.
     */
    public void deliverResult(Uri uri) {
        if (filePathCallback != null)
        {
            Uri[] result = uri == null ? null : new Uri[]{uri};
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }else if (uploadMessage != null)
        {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Converts the old overload into a ConsoleMessage at DEBUG level, so both routes share the
        // handling below.
        onConsoleMessage(new ConsoleMessage(message, sourceID, lineNumber, ConsoleMessage.MessageLevel.DEBUG));
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        final String message = consoleMessage.message();
        final WebViewCallback callback = activity.getWebViewClient().getListener();
        // Any console line containing session is passed whole to the WebViewClient listener's
        // onUrlOpened, when a listener is set.
        if (callback != null &&  message.contains("session")) {
            callback.onUrlOpened(message);
        }

        AppLog.logTrace("LocalStorage", message);
        // Returning true marks the message as handled by the app.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new WebView goes back through the transport message so the pop-up request can
        // complete. Its first page start is then opened in an external app through UrlLauncher and
        // the view is destroyed, so no pop-up window stays in the app.
        final WebView newWebView = new WebView(activity);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                new UrlLauncher(activity).launchUrl(url);
                newWebView.destroy();
            }
        });
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onPermissionRequest");

        activity.runOnUiThread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void run() {
                AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient",request.getOrigin().toString());
                if(request.getOrigin().toString().equals("file:///")) {
                    AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","GRANTED");
                    request.grant(request.getResources());
                } else {
                    AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","DENIED");
                    request.deny();
                }
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Passes the page load progress to the activity.
        activity.onPageLoadProgress(newProgress);
    }

    //For Android 5.0+
    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onShowFileChooser 5.0+");

        // The callback and parameters are stored before any permission prompt, because the flow
        // may resume later in onRequestPermissionsResult.
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;

        // Make sure we have permission before doing actions that require permissions.
        if (checkStoragePermission(activity)) {
            openImageChooser();
        }

        // Returning true tells the WebView that the app takes over answering filePathCallback.
        return true;

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        AppLog.logTrace("ellevex.android.utils.FileChoosingWebChromeClient","onShowFileChooser other");

        uploadMessage = uploadMsg;

        Intent fileOpenIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileOpenIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileOpenIntent.setType("image/*");
        startChooser(true, fileOpenIntent, LEGACY_FILE_CHOOSER_REQUEST);

    }

    /**
     * acceptType and capture are ignored; both of these overloads defer to the one-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }
}
