/*
 * Drives the views of a fingerprint prompt through the system FingerprintManager authentication
 * lifecycle and reports the result to an AuthListener. startAuthentication opens a session with a
 * new CancellationSignal. cancelAuthentication ends it and sets the cancelled flag, which the
 * callbacks and the delayed runnables read so that nothing reaches the listener after a cancel. A
 * failure or help message shows a warning for 1700 ms, and then resetHintRunnable restores the
 * hint, the overlay and the fallback button. An error other than a cancellation reports its code
 * after 1700 ms, and a success reports after 1300 ms.
 */
package ellevex.android.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bundesliga6.R;

import ellevex.android.utils.DeviceUtils;

public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusText;
    private final Button fallbackButton;
    private final FrameLayout overlayLayout;
    private final AuthListener listener;
    private final Button continueButton;
    /**
     * Replaced on each start and set to null on cancel, so null means this object has no session
     * running.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set only by cancelAuthentication and cleared only by startAuthentication; both callbacks and
     * delayed runnables check it before touching the listener.
     */
    private boolean cancelled;

    FingerprintAuthCallback(FingerprintManager fingerprintManager, ImageView iconView, TextView statusText, Button fallbackButton, FrameLayout overlayLayout, AuthListener listener, String userName, Button continueButton) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.statusText = statusText;
        this.fallbackButton = fallbackButton;
        this.overlayLayout = overlayLayout;
        this.listener = listener;
        this.userName = userName;
        this.continueButton = continueButton;
    }

    /**
     * Fills the placeholder of the sign_in_with hint whenever resetHintRunnable restores the idle
     * text.
     */
    private String userName;

    /**
     * Any pending reset is removed before the new one is posted, so repeated messages restart the
     * 1700 ms window instead of stacking. For example, errors at 0 and 1000 ms give a single reset
     * at 2700 ms.
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(statusText.getResources().getColor(R.color.warning_color, null));
        statusText.removeCallbacks(resetHintRunnable);
        statusText.postDelayed(resetHintRunnable, 1700);
    }

    void startAuthentication() {
        // Without a usable fingerprint nothing starts, and cancellationSignal is left as it was.
        if (!DeviceUtils.isFingerprintAvailable()) {
            return;
        }
        // A cancelled CancellationSignal stays cancelled, so each attempt needs a new one or
        // authenticate would stop at once.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(null, cancellationSignal, 0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.ic_fingerprint);
    }

    /**
     * The flag is set before cancel() so the error callback that the cancel triggers, and any
     * runnable still pending, see it and stay silent. After the first call the signal is null, so
     * further calls do nothing.
     */
    void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // Cancellations this object did not ask for are dropped without any UI change. When
        // cancelled is true, the whole method does nothing, so the listener hears no error.
        if (!cancelled && errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        if (!cancelled && errMsgId == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
            return;
        }
        if (!cancelled) {
            showError(errString);
            // The reset that showError posted slightly earlier fires at about the same time and
            // runs first. It makes the overlay and fallback visible, and this runnable then hides
            // them again before reporting.
            iconView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Cancelled meanwhile (the dialog closed): the cancel was reported instead.
                            if (cancelled) {
                                return;
                            }
                            overlayLayout.setVisibility(View.GONE);
                            fallbackButton.setVisibility(View.GONE);
                            listener.onFingerprintError(errMsgId);
                        }
                    },
                    1700L);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A print that does not match leaves the session running, so the user can try again after
        // the warning clears.
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help text, such as a request to retry, is shown in the same way as an error and is
        // cleared by the same reset.
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending reset, which would otherwise make the overlay and fallback button
        // visible again over the success state.
        statusText.removeCallbacks(resetHintRunnable);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setTextColor(statusText.getResources().getColor(R.color.success_color, null));
        statusText.setText(statusText.getResources().getString(R.string.fingerprint_success));
        overlayLayout.setVisibility(View.GONE);
        continueButton.setText(R.string.text_continue);
        fallbackButton.setVisibility(View.GONE);
        // Success reaches the listener 1300 ms later so the success icon and text are seen first.
        iconView.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     // Not after a cancel, such as a tap on the continue button.
                                     if (!cancelled) {
                                         listener.onFingerprintSuccess();
                                     }
                                 }
                             },
                1300L);
    }

    /**
     * Java runs field initialisers before the constructor body, so this is set before any method
     * can post it, even though it is declared after the constructor.
     */
    private Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(statusText.getResources().getColor(R.color.hint_color,
                    null));
            statusText.setText(statusText.getResources().getString(R.string.sign_in_with, userName));
            iconView.setImageResource(R.drawable.ic_fingerprint);
            overlayLayout.setVisibility(View.VISIBLE);
            fallbackButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Receives exactly one outcome per session. An error carries the FingerprintManager error
     * code, and neither method is called once the session is cancelled.
     */
    public interface AuthListener {
        void onFingerprintSuccess();

        void onFingerprintError(int errorCode);
    }
}
