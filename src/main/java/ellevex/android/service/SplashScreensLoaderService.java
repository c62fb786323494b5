/*
 * An IntentService whose onCreate gets the FirebaseStorage instance and the default shared
 * preferences. Its onHandleIntent, which runs on the service's worker thread for each queued
 * intent, logs a trace line.
 */
package ellevex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.storage.FirebaseStorage;

import ellevex.android.utils.AppLog;

public class SplashScreensLoaderService extends IntentService {
    private static final String TAG = "SplashScreensLoaderService";
    private FirebaseStorage storage;
    private SharedPreferences preferences;

    public SplashScreensLoaderService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storage = FirebaseStorage.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.logTrace(TAG, "Trying to load extra splash screens from firebase file storage");
    }
}
