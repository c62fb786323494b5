/*
 * Drives the WebView's file chooser through the chrome client's onShowFileChooser with a fixed
 * image input. It then answers the activity or permission request that this starts through the
 * activity shadow. The page callback records every value handed back, so each test checks what the
 * page receives: a picked URI, or null when the result is empty or storage is refused. A shadow
 * supplies FileChooserParams.parseResult for the code under test.
 */
package ellevex.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WebChromeFileChooserTest.ShadowFileChooserParams.class)
public class WebChromeFileChooserTest extends AppTestCase {

    /** The host has no WebView provider to parse a chooser result, so this does its part. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {

        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives the data URI only for RESULT_OK with an intent, so a cancelled or data-less
            // result reaches the page as null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * One entry per callback call, in order; a null entry means the page was released without a
     * file.
     */
    private final List<Uri[]> delivered = new ArrayList<>();

    private final ValueCallback<Uri[]> pageCallback = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            delivered.add(value);
        }
    };

    /**
     * An input that accepts images in single-file open mode, without capture.
     */
    private static final WebChromeClient.FileChooserParams IMAGE_INPUT = new WebChromeClient.FileChooserParams() {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    };

    /**
     * Each call opens a fresh chooser request and returns the activity or permission request that
     * it started.
     */
    private Intent openFileInput(MainActivity activity) {
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), pageCallback, IMAGE_INPUT);
        return nextStartedActivity(activity);
    }

    @Test
    public void chooserOffersFilesAndTheCameraAndHandsThePickToThePage() {
        // Granting both permissions up front lets the chooser start at once, with the camera
        // offered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        MainActivity activity = startMain();

        Intent chooser = openFileInput(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The camera capture intent comes first among the initial intents and writes to a URI from
        // the app's file provider.
        Intent camera = (Intent) extra[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.bundesliga6.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        Uri picked = Uri.parse("content://media/external/images/1");
        // Returning the chooser's result with the picked URI must reach the page callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, delivered.get(0)[0]);

        // A second request answered without data gives the page null instead of leaving it
        // waiting.
        shadowOf(activity).receiveResult(openFileInput(activity), Activity.RESULT_OK, null);
        assertNull(delivered.get(1));
    }

    /**
     * Fakes the system's answer to a permission request: every permission named in the request
     * intent gets the same result.
     */
    private static void answerPermissions(MainActivity activity, Intent request, int answer) {
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] answers = new int[permissions.length];
        Arrays.fill(answers, answer);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
    }

    @Test
    public void storageDeniedReleasesThePageAndCameraDeniedStillOpensTheChooser() {
        MainActivity activity = startMain();

        // Without storage permission, the first thing started is a permission request; denying it
        // must release the page with a single null.
        answerPermissions(activity, openFileInput(activity), PackageManager.PERMISSION_DENIED);
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));

        // Once storage is granted, the request concerns only the camera, and denying it still
        // opens the chooser, just without the camera option.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermissions(activity, openFileInput(activity), PackageManager.PERMISSION_DENIED);
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));
    }
}
