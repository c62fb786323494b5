/*
 * Drives an in-app rating prompt as a chain of modal dialogs. showRateDialog asks whether the user
 * likes the app: a yes leads to showLikeDialog, which can open the store page through openAppStore
 * and openMarketPage, and a no leads to showDislikeDialog, which can reset the rating through the
 * activity. Opening the store records in AppPreferences that the app was rated, and each dislike
 * raises a stored counter. All three dialogs are made non-cancelable, so the user has to pick one
 * of the two buttons.
 */
package ellevex.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.bundesliga6.R;

import ellevex.android.activities.MainActivity;

public class AppRateHelper {

    public static void showLikeDialog(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.b6_app_rate_like_message)
                .setTitle(R.string.b6_app_rate_like_title)
                .setPositiveButton(R.string.b6_app_rate_like_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppStore(context);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.b6_app_rate_like_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        // This is set on the built dialog, so back presses and outside taps do not close it, and
        // the cancel listener runs only if cancel() is called in code.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void openMarketPage(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as its own task instead of inside this app's task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        // This runs once the store page is launched, so the flag is set whatever the user does
        // there.
        AppPreferences.getInstance(context).setKeyAppRated(true);
    }

    public static void showRateDialog(final MainActivity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.b6_app_rate_message)
                .setTitle(R.string.b6_app_rate_title)
                .setPositiveButton(R.string.b6_app_rate_like, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The follow-up dialog opens before this one is dismissed, and it uses the
                        // activity as its context.
                        showLikeDialog(activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.b6_app_rate_dislike, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDislikeDialog(activity);
                        // The counter goes up on every dislike tap, whether or not the user then
                        // confirms in the follow-up dialog.
                        AppPreferences.getInstance(activity).incrementKeyDislikeCount();
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void openAppStore(Context context) {
        // Uses this app's own package name, so the store opens on this app's listing.
        openMarketPage(context, context.getPackageName());
    }

    public static void showDislikeDialog(final MainActivity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.b6_app_rate_dislike_message)
                .setTitle(R.string.b6_app_rate_dislike_title)
                .setPositiveButton(R.string.b6_app_rate_dislike_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetRating(activity);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.b6_app_rate_dislike_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void resetRating(MainActivity activity) {
        // Passes 0F to MainActivity.setAppRating; the activity decides how that value is handled.
        activity.setAppRating(0F);
    }
}
