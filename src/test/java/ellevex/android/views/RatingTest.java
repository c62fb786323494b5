/*
 * Tests the app-rating flow. A submitted prediction opens a star dialog when remote config enables
 * it; a low rating leads to a dislike dialog, and a high one does not. openPlayStore's
 * like-or-dislike question leads either to the store page or to a counted dislike. Dialogs are
 * found through the fragment tag or the latest dialog shadow, and idle() runs queued work after
 * each click.
 */
package ellevex.android.views;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.AppPreferences;
import ellevex.android.utils.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingTest extends AppTestCase {

    private MainActivity startWithReviewDialog() throws Exception {
        // Remote config enables the review dialog and sets app_review_csv to "1" before the
        // activity starts.
        serveRemoteConfig("show_application_review_dialog=true", "app_review_csv=1");
        return startMain();
    }

    /**
     * Raises the star dialog from the bridge, checks that submit stays disabled until stars are
     * set, then rates and submits.
     */
    private AlertDialog rateWithStars(MainActivity activity, float stars) {
        ((JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android")).predictionSubmitted();
        idle();
        assertTrue(activity.isRatingDialogShowing());
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("tag-rate-dialog")).getDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void lowStarRatingLeadsToTheDislikeDialogWhichCanResetTheRating() throws Exception {
        MainActivity activity = startWithReviewDialog();
        AlertDialog stars = rateWithStars(activity, 2);

        // The rating is tracked as a float string, and the app counts as rated.
        assertEquals("2.0", tracker.params.get("app_review_rating").get("star"));
        assertTrue(AppPreferences.getInstance(activity).isKeyAppRated());
        AlertDialog dislike = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different latest dialog shows that the dislike dialog followed the star dialog.
        assertNotEquals(stars, dislike);
        assertEquals(activity.getString(R.string.b6_app_rate_dislike_message), message(dislike));

        // Confirming the dislike dialog resets the rated flag, so the app may ask again.
        dislike.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppPreferences.getInstance(activity).isKeyAppRated());
    }

    @Test
    public void onlyRatingsOfOneToThreeAreLow() throws Exception {
        MainActivity activity = startWithReviewDialog();
        AlertDialog stars = rateWithStars(activity, 4);
        // Four stars open no further dialog, so the star dialog is still the latest.
        assertEquals(stars, ShadowDialog.getLatestDialog());

        // Clears the rated flag and flushes fragment transactions so that the previous dialog
        // fragment is gone before the next rating.
        AppPreferences.getInstance(activity).setKeyAppRated(false);
        activity.getFragmentManager().executePendingTransactions();
        stars = rateWithStars(activity, 3);
        // Three stars still count as low and open the dislike dialog.
        assertNotEquals(stars, ShadowDialog.getLatestDialog());
    }

    @Test
    public void likeOpensTheStorePageAndDislikeCountsAndAsks() {
        MainActivity activity = startMain();
        installBrowser();

        // The first prompt asks like or dislike; its positive button leads to the like dialog.
        activity.openPlayStore();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.b6_app_rate_like_message), message(like));
        like.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStartedActivity(activity);
        // Confirming the like dialog opens the store details page for the app id and marks the app
        // rated.
        assertEquals("market://details?id=com.bundesliga6", store.getDataString());
        assertTrue(AppPreferences.getInstance(activity).isKeyAppRated());

        activity.openPlayStore();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, AppPreferences.getInstance(activity).getKeyDislikeCount());
        assertEquals(activity.getString(R.string.b6_app_rate_dislike_message), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }
}
