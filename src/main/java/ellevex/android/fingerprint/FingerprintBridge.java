/*
 * Connects the fingerprint dialogs to the web page shown in MainActivity. It decides when to show
 * the auth or enable dialog, listens to both, and reports each result by loading a "javascript:"
 * URL that calls a method on the page's fingerprintLogin object. A failed authentication is
 * remembered in hasTouchFailed. The next request then reports lockout to the page instead of
 * showing the dialog, and the request after that shows it again.
 */
package ellevex.android.fingerprint;

import android.app.FragmentManager;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.RemoteConfig;

public class FingerprintBridge implements FingerprintAuthListener, FingerprintEnableListener {

    private static final String tag = "b";
    private static FingerprintBridge instance = null;


    private MainActivity activity;
    /**
     * Set by onError and cleared by the next showAuthFragment call, which reports lockout in place
     * of the dialog.
     */
    private boolean hasTouchFailed;

    private FingerprintBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * One bridge for the app; it works through the activity passed on the latest call.
     */
    public static FingerprintBridge getInstance(MainActivity activity) {
        if (instance == null) {
            instance = new FingerprintBridge(activity);
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    public void onSuccess() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthSuccess()");
    }

    @Override
    public void onError(int errorCode) {
        // Lockout or no usable fingerprint tells the page that fingerprint login is unavailable;
        // other errors keep it available.
        final boolean isTouchEnabled = errorCode != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT &&
                DeviceUtils.isFingerprintAvailable();
        notifyTouchIdAvailable(isTouchEnabled);
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthError()");
        // The flag is set after the page is notified, so it carries over into the next
        // showAuthFragment call.
        hasTouchFailed = true;
    }

    /**
     * Show the fingerprint auth fragment to detect fingerprints.
     * The bridge attaches itself as the fragment's listener.
     *
     * @param username The user shown in the auth dialog.
     */
    public void showAuthFragment(String username) {
        // Both dialogs require the remote flag and a usable fingerprint.
        if (!RemoteConfig.getInstance().isFingerprintEnabled()) {
            AppLog.logWarning(tag, "\u00b0\u00b0 Fingerprint flag is disabled from firebase remote configs. -- skip -- \u00b0\u00b0");
            return;
        }

        if (!DeviceUtils.isFingerprintAvailable()) {
            return;
        }

        // Trace: an error sets the flag. The next call runs onError(LOCKOUT), which tells the page
        // fingerprint is unavailable, sends onTouchAuthError and sets the flag again. The flag is
        // then cleared here, so the following call shows the dialog.
        if (hasTouchFailed) {
            AppLog.logTrace(tag, "Too many attempts. Try again later");
            onError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
            hasTouchFailed = false;
            return;
        }

        AppLog.logTrace(tag, "Showing fingerprint auth fragment for user: " + username);
        final FingerprintAuthFragment authFragment = FingerprintAuthFragment.newInstance(username);
        authFragment.setListener(this);

        // The fragment is already built, but it is dropped when there is no activity or its state
        // is saved, because showing it then would commit a transaction after onSaveInstanceState
        // and throw.
        if (activity == null || activity.stateSaved) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag lookup keeps a second auth dialog from stacking on one that is already shown.
        if (fragmentManager.findFragmentByTag("tag-fingerprint-auth-fragment") == null) {
            Log.e("tag", "show? no other one. go for it");
            authFragment.show(fragmentManager, "tag-fingerprint-auth-fragment");
            authFragment.setCancelable(false);
        }
    }

    /**
     * The boolean becomes a JavaScript literal in the call, for example
     * setTouchIDAvailable(false).
     */
    public void notifyTouchIdAvailable(boolean available) {
        String enabled = available ? "true" : "false";
        activity.loadUrl("javascript: fingerprintLogin.setTouchIDAvailable(" + enabled + ")");
    }

    @Override
    public void onCancel() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthCancel()");
    }

    @Override
    public void onFallback() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthFallback()");
    }

    public void showEnableFragment() {
        if (!RemoteConfig.getInstance().isFingerprintEnabled()) {
            AppLog.logWarning(tag, "\u00b0\u00b0 Fingerprint flag is disabled from firebase remote configs. -- skip -- \u00b0\u00b0");
            return;
        }
        if (!DeviceUtils.isFingerprintAvailable()) {
            return;
        }
        // As for the auth dialog, a request after the activity has saved its state is dropped.
        if (activity.stateSaved) {
            return;
        }
        AppLog.logTrace(tag, "Show fingerprint enable fragment");
        FingerprintEnableFragment enableFragment = new FingerprintEnableFragment();
        enableFragment.setCancelable(false);
        enableFragment.setListener(this);
        enableFragment.show(activity.getFragmentManager(), "tag-fingerprint-enable-fragment");
    }

    @Override
    public void onEnableAccepted() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthEnable()");
        // Accepting is the only result that changes stored preferences; dismiss and continue only
        // notify the page.
        AppPreferences.getInstance(activity).setFingerprintEnabled(true);
    }

    @Override
    public void onEnableDismissed() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthDismiss()");
    }

    @Override
    public void onEnableContinued() {
        activity.loadUrl("javascript: fingerprintLogin.onTouchAuthContinue()");
    }


    public void onAppForeground() {
        activity.loadUrl("javascript: fingerprintLogin.onAppInForeground()");
    }
}
