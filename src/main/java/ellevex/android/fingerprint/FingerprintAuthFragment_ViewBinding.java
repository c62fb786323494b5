/*
 * Binds FingerprintAuthFragment's annotated fields to views in the inflated layout and routes the
 * cancel and secondary buttons to the fragment's click handlers. The constructor does the lookups
 * and the listener wiring for ButterKnife.bind. unbind reverses them once and throws on a second
 * call.
 */
package ellevex.android.fingerprint;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bundesliga6.R;

public class FingerprintAuthFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which also makes it the marker that the bindings were cleared.
     */
    private FingerprintAuthFragment target;
    /**
     * The button views are kept so that unbind can detach their click listeners after the fragment
     * fields are cleared.
     */
    private View cancelView;
    private View secondaryView;

    public FingerprintAuthFragment_ViewBinding(final FingerprintAuthFragment target, View source) {
        this.target = target;

        // A required lookup throws if the id is missing or the view has another type, and the
        // quoted description names the field in that error.
        target.fingerprintIcon = Utils.findRequiredViewAsType(source, R.id.fingerprint_icon, "field 'fingerprintIcon'",
                ImageView.class);
        target.fingerprintStatus = Utils.findRequiredViewAsType(source, R.id.fingerprint_status, "field 'fingerprintStatus'",
                TextView.class);
        View view = Utils.findRequiredView(source, R.id.cancel_button,
                "field 'cancelButton' and method 'onCancelButtonClicked'");
        target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", Button.class);
        cancelView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap calls
        // onCancelButtonClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancelButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.secondary_button,
                "field 'secondaryButton' and method 'onSecondaryButtonClicked'");
        target.secondaryButton = Utils.castView(view, R.id.secondary_button, "field 'secondaryButton'",
                Button.class);
        secondaryView = view;
        secondaryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSecondaryButtonClicked();
            }
        });
        target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        FingerprintAuthFragment target = this.target;
        // A second unbind finds the target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.fingerprintIcon = null;
        target.fingerprintStatus = null;
        target.cancelButton = null;
        target.secondaryButton = null;
        target.divider = null;

        // Removing the listeners stops later clicks from reaching a fragment whose view fields are
        // now null.
        cancelView.setOnClickListener(null);
        cancelView = null;
        secondaryView.setOnClickListener(null);
        secondaryView = null;
    }
}
