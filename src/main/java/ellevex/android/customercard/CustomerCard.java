/*
 * Shows a full-screen dialog with the user's stored customer card as a QR code, or an add-card
 * screen that starts a barcode scan when no card is stored. handleScanResult checks a scanned code
 * against the accepted formats, saves it in default shared preferences under a key derived from
 * the remote payment URL, and rebuilds the dialog. A single dialog is kept in a static field:
 * showCustomerCard replaces it, and showCustomerId later fills the customer id and an optional
 * pass-download button into that same dialog. While the dialog is started or shown, the activity
 * is held in portrait.
 */
package ellevex.android.customercard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bundesliga6.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.EnumMap;
import java.util.Map;

import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.DeviceUtils;
import ellevex.android.utils.RemoteConfig;

public class CustomerCard {

    /**
     * Combined with the payment URL in getPreferenceKey, so a different payment URL reads a
     * different card slot.
     */
    private static final String PREF_CUSTOMER_CARD_PREFIX = "CUSTOMER_CARD_BACODE_KEY";
    /**
     * Holds only the dialog built by the most recent showCustomerCard call; showCustomerId looks
     * up its views here.
     */
    private static Dialog cardDialog;

    /**
     * Renders text as a size-by-size QR bitmap with a 2-module quiet zone and UTF-8 content; set
     * modules become black and every other pixel transparent, so the layout background shows
     * through.
     */
    private static Bitmap encodeQrCode(String text, int size) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, hints);

        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Copies the matrix pixel by pixel; i is the x column and j the y row for both the matrix
        // and the bitmap.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                bmp.setPixel(i, j, bitMatrix.get(i, j)
                        ? Color.BLACK
                        : Color.TRANSPARENT
                );
            }
        }
        return bmp;
    }

    /**
     * Same rendering for a Code 128 barcode with separate width and height; with a height of 1 the
     * result is a single pixel row that a FIT_XY view stretches.
     */
    static Bitmap encodeBarcode(String text, int width, int height) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.CODE_128, width, height);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                bmp.setPixel(i, j, bitMatrix.get(i, j)
                        ? Color.BLACK
                        : Color.TRANSPARENT
                );
            }
        }
        return bmp;
    }

    /**
     * Builds the card screen for a stored barcode. Delete asks for confirmation, removes the
     * stored barcode and swaps the same dialog's content to the add-card screen; done cancels the
     * dialog. The activity must be a MainActivity because it is cast after the QR code is drawn.
     */
    private static View showCardView(final Activity activity,
                                     final Dialog dialog,
                                     final SharedPreferences preferences,
                                     String barcode) {

        AnalyticsManager.getInstance().trackEventWithDefaults("cc_show_card_screen");

        View cardView = activity.getLayoutInflater()
                .inflate(R.layout.fragment_display_customer_card, null);

        cardView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEventWithDefaults("cc_card_screen_remove_card_prompt");
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle(R.string.customer_card_remove_card_button)
                        .setMessage(R.string.customer_card_confirm_card_removal)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                AnalyticsManager.getInstance().trackEventWithDefaults("cc_card_screen_remove_card");
                                // The stored card is removed before the screen is switched, so
                                // reopening the dialog also shows the add-card screen.
                                preferences.edit().remove(getPreferenceKey()).apply();
                                dialog.setContentView(showNoCardView(activity, dialog));
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        cardView.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEventWithDefaults("cc_card_screen_done");
                dialog.cancel();
            }
        });

        showQrCode(activity, barcode, cardView);
        ((MainActivity) activity).notifyUsername();
        return cardView;
    }

    /**
     * Returns "" when no pass generation URL is configured; otherwise customerId and barcode are
     * appended URL-encoded, e.g. base B, id 42 and barcode A123456789 B12C3 give
     * B?uuid=42&barcode=A123456789%20B12C3.
     */
    public static String getCardDownloadUrl(final String customerId, final String barcode) {
        String baseUrl = RemoteConfig.getInstance().getPassGenerationUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            String queryParams = "?";
            String preparedUrl =
                    baseUrl
                            + queryParams
                            + "uuid=" + Uri.encode(customerId)
                            + "&barcode=" + Uri.encode(barcode);

            Log.d("getCardDownloadUrl", preparedUrl);
            return preparedUrl;
        }
        return "";
    }

    public static void showCustomerCard(final Activity activity) {
        // Portrait is requested before the old dialog is dismissed and the new one is built; the
        // dialog's own callbacks request it again on start and on show.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Dismissing the previous dialog before the static field is overwritten keeps at most one
        // card dialog on screen.
        if (cardDialog != null) {
            cardDialog.dismiss();
        }

        cardDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            protected void onStart() {
                super.onStart();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            protected void onStop() {
                super.onStop();
                // When the dialog stops, the activity is released to follow the user's rotation
                // setting, using FULL_USER where API 18 (JELLY_BEAN_MR2) provides it and USER
                // otherwise.
                activity.setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? ActivityInfo.SCREEN_ORIENTATION_FULL_USER
                        : ActivityInfo.SCREEN_ORIENTATION_USER);
            }

            @Override
            public void show() {
                super.show();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };

        Window window = cardDialog.getWindow();
        if (window != null) {
            // Window features must be requested before setContentView adds content, so this runs
            // before the view is chosen and set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A null result means no card is stored under the current key, which selects the add-card
        // screen.
        String barcode = preferences.getString(getPreferenceKey(), null);

        View view = barcode != null
                ? showCardView(activity, cardDialog, preferences, barcode)
                : showNoCardView(activity, cardDialog);

        cardDialog.setContentView(view);
        cardDialog.show();
    }

    public static void handleScanResult(final Activity activity, String barcode) {
        // Accepts either an uppercase letter, nine digits, a space and five uppercase letters or
        // digits (e.g. A123456789 B12C3), or 19 or 20 digits alone; anything else, including
        // lowercase letters, is rejected.
        if (barcode.matches("^([A-Z][0-9]{9}) ([A-Z0-9]{5})$|^(\\d{19,20})$")) {
            AnalyticsManager.getInstance().trackEventWithDefaults("cc_scan_success");
            AppLog.logTrace("CustomerCard", "Valid Barcode");
            // Stored synchronously with commit, under the same key that showCustomerCard reads
            // below.
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putString(getPreferenceKey(), barcode)
                    .commit();
        } else {
            AnalyticsManager.getInstance().trackEventWithDefaults("cc_scan_failure");
            DeviceUtils.showToast(R.string.customer_card_invalid_barcode);
        }
        // Runs for valid and invalid scans alike; after an invalid scan the dialog shows whichever
        // card was stored before, or the add-card screen.
        showCustomerCard(activity);
    }

    private static void showQrCode(final Activity activity, String barcode, View view) {
        final ImageView img = view.findViewById(R.id.qr_img);

        BarcodeFormat format = BarcodeFormat.QR_CODE;
        try {
            if (format.equals(BarcodeFormat.QR_CODE)) {
                // getDimension returns pixels for the current density and the cast truncates, e.g.
                // 250.5 px gives a 250-pixel square.
                int qrCodelength = (int) activity.getResources().getDimension(R.dimen.qr_display_height);
                img.setImageBitmap(encodeQrCode(barcode, qrCodelength));
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                img.setImageBitmap(encodeBarcode(barcode, size.x, 1));
                img.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (WriterException e) {
            Log.e("showQR", e.getMessage());
        }
    }

    /**
     * Needs a dialog from an earlier showCustomerCard call, since it looks up views in cardDialog;
     * it does nothing unless both a stored barcode and a customer id are present.
     */
    public static void showCustomerId(final String customerId) {
        final View view = cardDialog.findViewById(android.R.id.content);
        final String barcode = PreferenceManager.getDefaultSharedPreferences(view.getContext())
                .getString(getPreferenceKey(), null);
        if (TextUtils.isEmpty(barcode) || TextUtils.isEmpty(customerId)) {
            return;
        }

        // The bridge calls this on the WebView's own thread; the card's views belong to the
        // thread that built the dialog.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The pass button appears only when a pass generation URL is configured.
                if (!TextUtils.isEmpty(RemoteConfig.getInstance().getPassGenerationUrl())) {
                    ImageView passButton = view.findViewById(R.id.pkpass_button);
                    passButton.setVisibility(View.VISIBLE);
                    passButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is built at click time, so if the pass generation URL
                            // has become empty by then, no activity is started.
                            String preparedUrl = getCardDownloadUrl(customerId, barcode);
                            Log.d("popBarcode", preparedUrl);
                            if (!TextUtils.isEmpty(preparedUrl)) {
                                Intent passangoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preparedUrl));
                                v.getContext().startActivity(passangoIntent);
                            }
                        }
                    });
                }

                ((TextView) view.findViewById(R.id.customer_id)).setText(customerId);
                view.findViewById(R.id.customer_id_container).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the add-card screen; its button starts a camera scan whose result is delivered to the
     * activity, not to this dialog.
     */
    private static View showNoCardView(final Activity activity, final Dialog dialog) {
        AnalyticsManager.getInstance().trackEventWithDefaults("cc_show_no_card_screen");

        View cardView = activity.getLayoutInflater()
                .inflate(R.layout.fragment_no_customer_card, null);
        cardView.findViewById(R.id.add_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEventWithDefaults("cc_no_card_screen_add_card");
                startBarcodeScan(activity);
            }
        });
        return cardView;
    }

    /**
     * The key is the prefix followed by the remote payment URL; if that URL changes, a previously
     * stored card is no longer found.
     */
    private static String getPreferenceKey() {
        return PREF_CUSTOMER_CARD_PREFIX + RemoteConfig.getInstance().getPaymentUrl();
    }

    private static void startBarcodeScan(final Activity activity) {
        // Starts the scanner for every code type it supports, on camera 0 without a beep, and asks
        // it to return an image of the scanned code.
        IntentIntegrator barcodeScanner = new IntentIntegrator(activity);
        barcodeScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        barcodeScanner.setCameraId(0);
        barcodeScanner.setBeepEnabled(false);
        barcodeScanner.setBarcodeImageEnabled(true);
        barcodeScanner.initiateScan();
    }
}
