/*
 * Shows a two-step dialog that offers to turn on fingerprint login. The first step shows an enable
 * button and a "not now" secondary button. Pressing enable switches the same dialog to a
 * confirmation step whose secondary button reads "continue", tells the listener and records the
 * choice. The secondary button's content description carries the current step, and its click
 * handler uses it to pick the listener callback before dismissing.
 */
package ellevex.android.fingerprint;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bundesliga6.R;

import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;

public class FingerprintEnableFragment extends DialogFragment {

    private FingerprintEnableListener listener;

    @BindView(R.id.fingerprint_icon)
    ImageView fingerprintIcon;

    @BindView(R.id.enable_fingerprint_status)
    TextView enableFingerprintStatus;

    @BindView(R.id.btn_enable_fingerprint)
    Button enableFingerprintButton;

    @BindView(R.id.secondary_button)
    Button secondaryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the listener across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_rectangle_round_corners);
        }
        final View root = inflater.inflate(R.layout.fragment_enable_fingerprint, container, false);
        ButterKnife.bind(this, root);

        enableFingerprintStatus.setText(R.string.want_to_enable_fingerprint);
        secondaryButton.setText(R.string.not_now);
        // The branch in onSecondaryButtonClicked reads this description, not the visible text, so
        // the label can change without affecting which callback runs.
        secondaryButton.setContentDescription("not_now");
        enableFingerprintButton.setVisibility(View.VISIBLE);
        return root;
    }

    @OnClick(R.id.btn_enable_fingerprint)
    void onEnableFingerprintButtonClicked() {
        // Hiding the enable button means it can be pressed only once per dialog.
        enableFingerprintButton.setVisibility(View.GONE);
        secondaryButton.setText(R.string.text_continue);
        secondaryButton.setContentDescription("continue");
        enableFingerprintStatus.setText(R.string.fingerprint_is_enabled);
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
        if (listener != null) {
            listener.onEnableAccepted();
        }
        trackEnabled();
    }

    @OnClick(R.id.secondary_button)
    void onSecondaryButtonClicked(View view) {
        // the content description tells which step of the dialog is shown
        switch (view.getContentDescription().toString()) {
            case "not_now":
                if (listener != null) {
                    listener.onEnableDismissed();
                }
                trackNotNow();
                break;
            // "continue" sends no event, because "enabled" was already tracked when the enable
            // button was pressed.
            case "continue":
                if (listener != null) {
                    listener.onEnableContinued();
                }
                break;
        }
        // Plain dismiss, unlike the auth dialog, so this relies on the click arriving before the
        // activity saves its state.
        dismiss();
    }

    private void trackNotNow() {
        trackStatus("not now");
    }

    /**
     * Sends "touch_id_enable" with touch_id_status set to "enabled" or "not now", and
     * AnalyticsManager adds its default parameters.
     */
    private void trackStatus(String status) {
        final Map<String, String> params = new ArrayMap<>();
        params.put("touch_id_status", status);
        AnalyticsManager.getInstance().trackEvent("touch_id_enable", params);
    }

    private void trackEnabled() {
        trackStatus("enabled");
    }

    public void setListener(FingerprintEnableListener listener) {
        this.listener = listener;
    }
}
