/*
 * Rating dialog that asks the user for a star rating and reports the result to analytics. The
 * hosting activity must implement LowRatingListener or onAttach throws; a submitted rating of
 * exactly 1, 2 or 3 is passed to it. The positive button stays disabled while the rating is zero,
 * checked when the dialog shows and on each rating change. Both the negative button and a cancel
 * log the chosen star value, with -1 when the rating bar is no longer bound.
 */
package ellevex.android.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bundesliga6.R;

import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;

public class RateDialogFragment extends DialogFragment {

    private static final String tag = RateDialogFragment.class.getSimpleName();

    private LowRatingListener lowRatingListener;
    private Unbinder unbinder;

    @BindView(R.id.rating_bar)
    RatingBar rateBar;

    public interface LowRatingListener {

        void onLowRating(float value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity itself is the listener; a mismatch is rethrown with a message naming
            // the activity.
            lowRatingListener = (LowRatingListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement LowRatingListener");
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Read before super.onCancel and null-checked because onDestroyView unbinds rateBar; -1
        // marks an unbound bar in the tracked data.
        float rateValue = rateBar != null ? rateBar.getRating() : -1f;
        super.onCancel(dialog);
        AppLog.logTrace(tag, "Rate dialog was canceled.");
        AppLog.logTrace(tag, "Selected rate value is: " + rateValue);
        Map<String, String> data = new ArrayMap<>();
        data.put("star", String.valueOf(rateValue));
        AnalyticsManager.getInstance().trackEvent("app_review_cancel", data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, while the rating itself
        // travels through the saved bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate_dialog, null);
        unbinder = ButterKnife.bind(this, dialogContent);

        // Reapplied only when onSaveInstanceState stored it, so a rating of 4 survives recreation
        // and the show listener leaves the positive button enabled.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_rate_value")) {
            rateBar.setRating(savedInstanceState.getFloat("key_rate_value"));
        }

        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                AlertDialog dialog = (AlertDialog) getDialog();
                // Zero stars disables submitting; any nonzero value enables it again, even after
                // an earlier disable.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating != 0);
            }
        });

        dialogBuilder.setView(dialogContent);
        TextView titleView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_rate_dialog_title, null);
        dialogBuilder.setCustomTitle(titleView);
        dialogBuilder.setPositiveButton(getString(R.string.app_rate_star_positive),
                          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRating();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.app_rate_star_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calling onCancel directly makes a tap on the negative button track
                // app_review_cancel just like a cancel.
                onCancel(dialog);
            }
        });
        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        // The buttons exist only once the dialog is shown, so the initial disable for a zero
        // rating has to wait for this callback.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null && (rateBar.getRating() == 0f)) {
                    button.setEnabled(false);
                }
            }
        });

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lowRatingListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("key_rate_value", rateBar.getRating());
        super.onSaveInstanceState(outState);
    }

    private void submitRating() {
        float rateValue = rateBar != null ? rateBar.getRating() : -1f;
        AppLog.logTrace(tag, "Selected rate value is: " + rateValue);
        // The app is marked as rated only on submit; cancelling leaves the preference unchanged.
        AppPreferences.getInstance(getActivity()).setKeyAppRated(true);

        Map<String, String> data = new ArrayMap<>();
        data.put("star", String.valueOf(rateValue));
        AnalyticsManager.getInstance().trackEvent("app_review_rating", data);

        if (isLowRating(rateValue)) {
            // onDetach clears the listener, so a submit after detaching records a failed-feedback
            // event instead of calling it.
            if (lowRatingListener != null) {
                lowRatingListener.onLowRating(rateValue);
            } else {
                AnalyticsManager.getInstance().trackEvent("app_review_feedback_email_failed", data);
            }
        }
    }

    private boolean isLowRating(float rateValue) {
        // Exact comparisons: 1, 2 and 3 count as low, 4 and 5 do not, and a fractional value such
        // as 2.5 is not low either.
        return rateValue == 1f || rateValue == 2f || rateValue  == 3f;
    }

}
