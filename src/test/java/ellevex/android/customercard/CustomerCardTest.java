/*
 * Drives the customer-card flow through the web page's JavaScript bridge and the card dialog. One
 * test shows the dialog, starts a barcode scan, feeds back a result and checks the stored barcode,
 * the QR image and the pass link built from the customer id. Others deliver the customer id from a
 * background thread, remove a stored card after confirmation, and check which barcode shapes are
 * accepted. Every check reads the latest dialog again and reads the barcode from the default
 * shared preferences under one key.
 */
package ellevex.android.customercard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bundesliga6.R;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;
import ellevex.android.utils.JsBridge;
import ellevex.android.utils.RemoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomerCardTest extends AppTestCase {

    /**
     * This is the preference key under which the card flow stores the scanned barcode, so the
     * tests can seed or read it directly.
     */
    private static final String CARD_KEY = "CUSTOMER_CARD_BACODE_KEYnull";

    /**
     * Tests call this again after each action because the card dialog can be rebuilt, so a
     * reference kept from earlier could be out of date.
     */
    private static Dialog cardDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void scannedCardIsStoredAndShownWithQrCodeCustomerIdAndPass() {
        MainActivity activity = startMain();
        // The bridge object is the one the web view exposes to the page under the name "Android",
        // so the calls below are the same ones the page makes.
        JsBridge bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
        RemoteConfig.getInstance().setPassGenerationUrl("https://pass.example/card");

        bridge.showCustomerCards();
        cardDialog().findViewById(R.id.add_card_button).performClick();
        Intent scan = nextStartedActivity(activity);
        assertEquals(Intents.Scan.ACTION, scan.getAction());
        // Scanning is simulated by returning a successful activity result that carries the barcode
        // in the scanner's result extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "A123456789 B12C3"));

        assertEquals("A123456789 B12C3", PreferenceManager.getDefaultSharedPreferences(activity).getString(CARD_KEY, null));
        assertNotNull(((ImageView) cardDialog().findViewById(R.id.qr_img)).getDrawable());
        // Once the card is stored, the page is asked for the username through a JavaScript call,
        // and its answer comes back through the bridge below.
        assertEquals("javascript: AppGlobal.notifyUsername()", lastLoadedUrl(activity));

        bridge.AppGlobalUsername("42");
        // The username answer is handled on the main looper, so the looper must run before the
        // customer id can be read from the dialog.
        idle();
        assertEquals("42", ((TextView) cardDialog().findViewById(R.id.customer_id)).getText().toString());
        assertTrue(cardDialog().findViewById(R.id.customer_id_container).isShown());
        cardDialog().findViewById(R.id.pkpass_button).performClick();
        // The pass link is the configured URL plus uuid and barcode query parameters, with the
        // barcode's space encoded: "A123456789 B12C3" becomes "A123456789%20B12C3".
        assertEquals("https://pass.example/card?uuid=42&barcode=A123456789%20B12C3", nextStartedActivity(activity).getDataString());
    }

    @Test
    public void customerIdSentFromTheWebViewBridgeThreadShowsOnTheCard() throws Exception {
        MainActivity activity = startMain();
        JsBridge bridge = (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
        RemoteConfig.getInstance().setPassGenerationUrl("https://pass.example/card");
        CustomerCard.handleScanResult(activity, "A123456789 B12C3");
        idle();

        // A separate looper thread stands in for the thread that a web view uses for JavaScript
        // calls, so the username arrives off the main thread.
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        FutureTask<Void> call = new FutureTask<>(() -> bridge.AppGlobalUsername("CUST-4711"), null);
        new Handler(javaBridge.getLooper()).post(call);
        // Waits up to five seconds for the bridge call to return. The later idle then runs
        // whatever it posted to the main thread before the dialog is checked.
        call.get(5, TimeUnit.SECONDS);
        javaBridge.quit();
        idle();

        assertEquals("CUST-4711", ((TextView) cardDialog().findViewById(R.id.customer_id)).getText().toString());
        assertTrue(cardDialog().findViewById(R.id.pkpass_button).isShown());
    }

    @Test
    public void removingTheCardAfterConfirmationShowsTheNoCardScreen() {
        MainActivity activity = startMain();
        // Seeds a 20-digit card, so the dialog opens on the stored card and not on the add-card
        // screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(CARD_KEY, "12345678901234567890").apply();
        CustomerCard.showCustomerCard(activity);
        Dialog card = cardDialog();

        card.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The card is only removed once the confirmation dialog's positive button is pressed.
        // Clicking delete alone opens that dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString(CARD_KEY, null));
        assertNotNull(card.findViewById(R.id.add_card_button));
        assertTrue(tracker.events.contains("cc_card_screen_remove_card"));
    }

    @Test
    public void onlyTheTwoCardFormsAreStored() {
        MainActivity activity = startMain();
        // The accepted forms are a number of 19 or 20 digits, or an upper-case letter, nine
        // digits, a space and "B12C3". The rejected list breaks each form once: a lower-case
        // letter, a missing space, eight digits, 18 or 21 digits, and a trailing space.
        String[] accepted = {"A123456789 B12C3", "1234567890123456789", "12345678901234567890"};
        String[] rejected = {"a123456789 B12C3", "A123456789B12C3", "A12345678 B12C3", "123456789012345678",
                "123456789012345678901", "A123456789 B12C3 "};
        for (String barcode : accepted) {
            CustomerCard.handleScanResult(activity, barcode);
            assertEquals(barcode, PreferenceManager.getDefaultSharedPreferences(activity).getString(CARD_KEY, null));
        }
        // Uses commit so the preferences are empty right away, before the rejected barcodes are
        // tried.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        for (String barcode : rejected) {
            CustomerCard.handleScanResult(activity, barcode);
            // Passing the barcode as the assertion message names the input that was wrongly
            // stored.
            assertNull(barcode, PreferenceManager.getDefaultSharedPreferences(activity).getString(CARD_KEY, null));
            assertEquals(activity.getString(R.string.customer_card_invalid_barcode), ShadowToast.getTextOfLatestToast());
        }
        // After only rejected scans the dialog still offers the add-card button.
        assertNotNull(cardDialog().findViewById(R.id.add_card_button));
    }
}
