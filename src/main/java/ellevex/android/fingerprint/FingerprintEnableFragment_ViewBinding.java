/*
 * Binds FingerprintEnableFragment's fields to the icon, the status text and both buttons, and
 * routes clicks on the two buttons to the fragment's handlers. unbind clears the fields and
 * listeners, and throws if the bindings were already cleared.
 */
package ellevex.android.fingerprint;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bundesliga6.R;

public class FingerprintEnableFragment_ViewBinding implements Unbinder {

    private FingerprintEnableFragment target;
    private View enableView;
    private View secondaryView;

    public FingerprintEnableFragment_ViewBinding(final FingerprintEnableFragment target, View source) {
        this.target = target;

        target.fingerprintIcon = Utils.findRequiredViewAsType(source, R.id.fingerprint_icon, "field 'fingerprintIcon'", ImageView.class);
        target.enableFingerprintStatus = Utils.findRequiredViewAsType(source, R.id.enable_fingerprint_status, "field 'enableFingerprintStatus'", TextView.class);
        // The enable button is looked up once and used both as the bound field and as the click
        // source, so that unbind can remove its listener later.
        View view = Utils.findRequiredView(source, R.id.btn_enable_fingerprint, "field 'enableFingerprintButton' and method 'onEnableFingerprintButtonClicked'");
        target.enableFingerprintButton = Utils.castView(view, R.id.btn_enable_fingerprint, "field 'enableFingerprintButton'", Button.class);
        enableView = view;
        enableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onEnableFingerprintButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.secondary_button, "field 'secondaryButton' and method 'onSecondaryButtonClicked'");
        target.secondaryButton = Utils.castView(view, R.id.secondary_button, "field 'secondaryButton'", Button.class);
        secondaryView = view;
        // The clicked view is passed on because the fragment reads its content description to tell
        // which step is shown.
        secondaryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSecondaryButtonClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        FingerprintEnableFragment target = this.target;
        // A second unbind call throws here rather than touching fields that are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the fragment's view fields are null, so its handlers must not run; removing
        // the listeners below keeps clicks from reaching them.
        target.fingerprintIcon = null;
        target.enableFingerprintStatus = null;
        target.enableFingerprintButton = null;
        target.secondaryButton = null;

        enableView.setOnClickListener(null);
        enableView = null;
        secondaryView.setOnClickListener(null);
        secondaryView = null;
    }
}
