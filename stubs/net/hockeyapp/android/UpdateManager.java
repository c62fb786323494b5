package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for HockeyApp's UpdateManager (its client would reach HockeyApp's server from every
 * run): only logs the update check.
 */
public class UpdateManager {

    public static void register(Activity activity) {
        Log.i("HockeyApp", "UpdateManager registered for " + activity.getLocalClassName());
    }
}
