package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for HockeyApp's CrashManager (its client would reach HockeyApp's server from every
 * run): only logs the registration.
 */
public class CrashManager {

    public static void register(Context context) {
        Log.i("HockeyApp", "CrashManager registered for " + context.getPackageName());
    }
}
