/*
 * Shows a non-cancelable dialog that runs fingerprint authentication for one user and reports the
 * outcome. The email passed to newInstance travels in the fragment arguments, is read in onCreate
 * and shown in the status text. onCreateView builds a FingerprintAuthCallback from the bound
 * views, which is started in onResume and cancelled in onPause. Success, error, cancel and
 * fallback all follow the same order: notify the optional listener, send a "touch_id_auth"
 * analytics event with the outcome, then dismiss.
 */
package ellevex.android.fingerprint;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bundesliga6.R;

import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;

public class FingerprintAuthFragment extends DialogFragment implements FingerprintAuthCallback.AuthListener {

    @BindView(R.id.fingerprint_icon)
    ImageView fingerprintIcon;

    @BindView(R.id.fingerprint_status)
    TextView fingerprintStatus;

    @BindView(R.id.cancel_button)
    Button cancelButton;

    @BindView(R.id.secondary_button)
    Button secondaryButton;

    @BindView(R.id.divider)
    FrameLayout divider;

    private FingerprintAuthCallback authenticator;
    private FingerprintAuthListener listener;
    private String userEmail;

    public static FingerprintAuthFragment newInstance(String userEmail) {
        final FingerprintAuthFragment fragment = new FingerprintAuthFragment();
        Bundle args = new Bundle();
        // Passing the email through the arguments keeps it available if the system recreates the
        // fragment, which a constructor parameter would not.
        args.putString("key_user_email", userEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.cancel_button)
    void onCancelButtonClicked() {
        if (listener != null) {
            listener.onCancel();
        }
        trackCancel();
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void trackCancel() {
        trackTouchResult("cancel");
    }

    @OnClick(R.id.secondary_button)
    void onSecondaryButtonClicked() {
        if (listener != null) {
            listener.onFallback();
        }
        trackFallback();
        dismissAllowingStateLoss();
    }

    private void trackFallback() {
        trackTouchResult("fallback");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userEmail = getArguments().getString("key_user_email");
        // Retaining the instance keeps the listener and email fields across configuration changes.
        // Non-cancelable means the back key cannot close the dialog, so it ends only through the
        // buttons or an auth result.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_round_corners);
            getDialog().setCanceledOnTouchOutside(false);
        }
        View root = inflater.inflate(R.layout.fragment_fingerprint_auth, container, false);
        ButterKnife.bind(this, root);

        // With no email, the status shows a fixed placeholder text instead of the sign-in message.
        fingerprintStatus.setText(!TextUtils.isEmpty(userEmail) ? getString(R.string.sign_in_with, userEmail)
                : "demo.user@mail.example");
        cancelButton.setText(R.string.cancel);

        // The callback receives the views it updates and this fragment as its AuthListener. It
        // must exist before onResume, which starts it.
        authenticator = new FingerprintAuthCallback(getActivity().getSystemService(FingerprintManager.class),
                fingerprintIcon, fingerprintStatus, secondaryButton, divider, this, userEmail, cancelButton);

        // When no fingerprint can be used, the dialog is dismissed at once without notifying the
        // listener or sending analytics.
        if (!DeviceUtils.isFingerprintAvailable()) {
            AppLog.logWarning("Fingerprint", "Fingerprint authentication is not available. -- dismiss --");
            this.dismissAllowingStateLoss();
        }

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Once the activity is destroyed the fragment is detached and there is nothing to remove.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: authentication is cancelled whenever the fragment leaves the
        // foreground and is started again when it returns.
        authenticator.cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        authenticator.startAuthentication();
    }

    @Override
    public void onFingerprintSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        trackSuccess();
        dismissAllowingStateLoss();
    }

    private void trackError() {
        trackTouchResult("error");
    }

    @Override
    public void onFingerprintError(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
        trackError();
        dismissAllowingStateLoss();
    }

    private void trackSuccess() {
        trackTouchResult("success");
    }

    /**
     * The parameter key and the event name are the same string. AnalyticsManager adds its default
     * parameters, and nothing is sent when no tracker is attached.
     */
    private void trackTouchResult(String status) {
        Map<String, String> params = new ArrayMap<>();
        params.put("touch_id_auth", status);
        AnalyticsManager.getInstance().trackEvent("touch_id_auth", params);
    }

    /**
     * The listener may be left unset. Each callback is null-checked, so outcomes are then only
     * tracked before the dialog is dismissed.
     */
    public void setListener(FingerprintAuthListener listener) {
        this.listener = listener;
    }
}
