/*
 * Exercises the fingerprint login and enable dialogs that the page opens through the JavaScript
 * bridge, using Robolectric's fingerprint manager shadow as the sensor. The setup enrols one
 * fingerprint before starting the main activity and turns on the remote fingerprint flag. The
 * tests then fire sensor results or button clicks and read the page's answer from the last loaded
 * `javascript:` URL. Both dialogs are found by fragment tag after the main looper has run. Some
 * events are answered only after a delay, which is why some tests idle for a set time.
 */
package ellevex.android.fingerprint;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bundesliga6.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.JsBridge;
import ellevex.android.utils.RemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FingerprintTest extends AppTestCase {

    /**
     * These fragment tags are how the tests find the login and enable dialogs in the activity's
     * fragment manager.
     */
    private static final String AUTH_TAG = "tag-fingerprint-auth-fragment";
    private static final String ENABLE_TAG = "tag-fingerprint-enable-fragment";
    private MainActivity activity;
    private JsBridge bridge;
    private ShadowFingerprintManager sensor;

    @Before
    public void startWithEnrolledSensor() {
        // The sensor must report hardware and an enrolled fingerprint before the activity starts.
        // The availability test shows that the bridge reads this state each time it is asked.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        activity = startMain();
        RemoteConfig.getInstance().setFingerprintEnabled(true);
        bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /**
     * Idles first so that pending fragment transactions are committed. Without that a dialog just
     * requested, or just dismissed, would not yet show in the lookup.
     */
    private DialogFragment dialog(String tag) {
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The email is passed as a JSON string literal with its quotes. The status text checked later
     * shows it without them.
     */
    private DialogFragment showLogin() {
        bridge.showTouchIDLogin("\"ann@example.org\"");
        return dialog(AUTH_TAG);
    }

    /**
     * Reads the callback the shadow keeps from the most recent authenticate call, so tests can
     * deliver errors that the shadow has no public method for.
     */
    private static FingerprintManager.AuthenticationCallback pendingCallback() {
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void recognizedFingerprintLogsInAndLaterForegroundsAreReported() {
        DialogFragment login = showLogin();
        assertEquals("Sign in as ann@example.org",
                ((TextView) login.getDialog().findViewById(R.id.fingerprint_status)).getText().toString());

        sensor.authenticationSucceeds();
        // Success is answered to the page only after a delay, so the looper is advanced by 1300 ms
        // before the URL is checked.
        idleFor(1300);

        assertEquals("javascript: fingerprintLogin.onTouchAuthSuccess()", lastLoadedUrl(activity));
        assertNull(dialog(AUTH_TAG));
        assertEquals("success", tracker.params.get("touch_id_auth").get("touch_id_auth"));
        // After a successful login, each return to the foreground is reported to the page.
        controller.pause().resume();
        assertEquals("javascript: fingerprintLogin.onAppInForeground()", lastLoadedUrl(activity));
    }

    @Test
    public void continuingRightAfterARecognizedFingerprintAnswersOnce() {
        DialogFragment login = showLogin();
        sensor.authenticationSucceeds();
        // A cancel clicked during the delay after success must win: after the full wait the page
        // has seen only the cancel, and the tracked result is "cancel".
        login.getDialog().findViewById(R.id.cancel_button).performClick();
        idleFor(1300);
        assertEquals("javascript: fingerprintLogin.onTouchAuthCancel()", lastLoadedUrl(activity));
        assertEquals("cancel", tracker.params.get("touch_id_auth").get("touch_id_auth"));
    }

    @Test
    public void anErrorReportsToThePageAndTheNextRequestIsALockout() {
        showLogin();
        pendingCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, "Try again");
        idleFor(1700);
        assertEquals("javascript: fingerprintLogin.onTouchAuthError()", lastLoadedUrl(activity));
        assertNull(dialog(AUTH_TAG));
        assertEquals("error", tracker.params.get("touch_id_auth").get("touch_id_auth"));

        // Loading a blank page resets the last loaded URL, so the next assertion proves that a new
        // error answer was sent.
        activity.loadUrl("about:blank");
        // Right after an error, the next login request opens no dialog and is answered with an
        // error at once. The request after that shows the dialog again, so the lockout lasts for
        // one request.
        assertNull(showLogin());
        assertEquals("javascript: fingerprintLogin.onTouchAuthError()", lastLoadedUrl(activity));
        assertTrue(showLogin().isAdded());
    }

    @Test
    public void cancelAndFallbackButtonsAnswerThePage() {
        showLogin().getDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("javascript: fingerprintLogin.onTouchAuthCancel()", lastLoadedUrl(activity));
        assertNull(dialog(AUTH_TAG));

        showLogin().getDialog().findViewById(R.id.secondary_button).performClick();
        assertEquals("javascript: fingerprintLogin.onTouchAuthFallback()", lastLoadedUrl(activity));
        assertEquals("fallback", tracker.params.get("touch_id_auth").get("touch_id_auth"));
    }

    @Test
    public void cancelledListeningDropsTheErrorsItCauses() {
        showLogin();
        FingerprintManager.AuthenticationCallback callback = pendingCallback();
        // Blanking the URL here means any answer sent to the page would show up in the check
        // below.
        activity.loadUrl("about:blank");

        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Canceled");
        // Cancel errors are the ones that stopping the sensor produces itself, so they are dropped
        // and the dialog stays up.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, "Canceled");
        idleFor(1700);
        assertTrue(dialog(AUTH_TAG).isAdded());

        // Once the activity is paused, even a hardware error is not reported, and the last URL
        // stays "about:blank".
        controller.pause();
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "Gone");
        idleFor(1700);
        assertEquals("about:blank", lastLoadedUrl(activity));
    }

    @Test
    public void enableDialogEnablesThenContinuesOrIsPutOff() {
        bridge.showTouchIDEnablePrompt();
        DialogFragment enable = dialog(ENABLE_TAG);
        enable.getDialog().findViewById(R.id.btn_enable_fingerprint).performClick();
        assertEquals("javascript: fingerprintLogin.onTouchAuthEnable()", lastLoadedUrl(activity));
        // Enabling stores the "fingerprint_enabled" flag in the "firebase_preferences" file and
        // keeps the dialog open. A second button press then continues and closes it.
        assertTrue(activity.getSharedPreferences("firebase_preferences", 0).getBoolean("fingerprint_enabled", false));
        idle();
        enable.getDialog().findViewById(R.id.secondary_button).performClick();
        assertEquals("javascript: fingerprintLogin.onTouchAuthContinue()", lastLoadedUrl(activity));
        assertNull(dialog(ENABLE_TAG));

        // On a fresh prompt the same secondary button means "not now": it sends a dismiss answer
        // and is tracked under touch_id_enable.
        bridge.showTouchIDEnablePrompt();
        dialog(ENABLE_TAG).getDialog().findViewById(R.id.secondary_button).performClick();
        assertEquals("javascript: fingerprintLogin.onTouchAuthDismiss()", lastLoadedUrl(activity));
        assertEquals("not now", tracker.params.get("touch_id_enable").get("touch_id_status"));
    }

    @Test
    public void aRotationKeepsTheActivitySoTheDialogsStillShow() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller applies a landscape configuration change, and the enable prompt must
        // still be added to the activity afterwards.
        controller.configurationChange(landscape);

        bridge.showTouchIDEnablePrompt();
        assertTrue(dialog(ENABLE_TAG).isAdded());
    }

    @Test
    public void theBridgeFollowsANewActivityAndDropsRequestsAfterTheStateIsSaved() {
        showLogin();
        controller.pause().stop().destroy();
        // The old activity is destroyed and a new one started. The bridge is fetched again from
        // the new web view and must open dialogs on the new activity.
        activity = startMain();
        RemoteConfig.getInstance().setFingerprintEnabled(true);
        bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
        assertNotNull(showLogin());

        // Once the instance state has been saved, a fragment transaction can no longer be
        // committed, so the prompt request is dropped and no dialog appears.
        controller.pause().stop().saveInstanceState(new Bundle());
        bridge.showTouchIDEnablePrompt();
        assertNull(dialog(ENABLE_TAG));
    }

    @Test
    public void theEnablePromptWaitsForThePushTutorialTheConfigShows() throws Exception {
        // Served before the activity starts, this config turns on both the notification tutorial
        // and fingerprint login. The enable prompt is held back until the tutorial is closed.
        serveRemoteConfig("show_notifications_tutorial=true", "enable_finger_print=true");
        activity = startMain();
        bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
        bridge.showTouchIDEnablePrompt();
        assertNull(dialog(ENABLE_TAG));

        activity.findViewById(R.id.tutorial_close).performClick();
        bridge.showTouchIDEnablePrompt();
        assertTrue(dialog(ENABLE_TAG).isAdded());
    }

    @Test
    public void availabilityFollowsTheSensorAndTheRemoteFlagGatesBothDialogs() {
        assertTrue(bridge.isTouchIDEnabled());
        assertTrue(bridge.isTouchIDSetup());
        // With no enrolled fingerprints, both availability queries from the page turn false.
        sensor.setHasEnrolledFingerprints(false);
        assertFalse(bridge.isTouchIDEnabled());
        assertFalse(bridge.isTouchIDSetup());

        sensor.setDefaultFingerprints(1);
        // With the remote flag off, neither the login dialog nor the enable dialog opens, even
        // though the sensor is ready again.
        RemoteConfig.getInstance().setFingerprintEnabled(false);
        assertNull(showLogin());
        bridge.showTouchIDEnablePrompt();
        assertNull(dialog(ENABLE_TAG));
    }
}
