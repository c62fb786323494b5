/*
 * On each instance id token refresh, reads the current token from FirebaseInstanceId, logs it, and
 * saves it together with a true boolean marker in the app's default shared preferences.
 */
package ellevex.android.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ellevex.android.utils.AppLog;

/**
 * Stores the refreshed Firebase instance id token in the default shared preferences.
 */

public class TipicoFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private void saveToken(String refreshToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString("FirebaseInstanceIdToken", refreshToken).apply();
        // The token and the marker are written through two separate editors with separate apply
        // calls, so they are not committed as one unit.
        preferences.edit().putBoolean("FirebaseInstanceIdTokenInvalidatedHack", true).apply();
    }

    @Override
    public void onTokenRefresh() {
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.logTrace("TFbInstanceIDService", "Refreshed token: " + refreshToken);
        saveToken(refreshToken);
    }
}
