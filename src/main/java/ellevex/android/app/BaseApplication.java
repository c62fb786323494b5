/*
 * Sets up the process-wide application object. On create it publishes itself through a static
 * instance, runs AppInitializer, turns on WebView debugging for debuggable builds and then applies
 * the stored front-end language as the locale. The chosen locale is kept in a field so that
 * onConfigurationChanged can apply it again whenever the system delivers a new configuration.
 */
package ellevex.android.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import java.util.Locale;

import ellevex.android.setup.AppInitializer;
import ellevex.android.utils.AppLog;
import ellevex.android.utils.AppPreferences;

public abstract class BaseApplication extends Application {

    private static final String TAG = "a";
    /**
     * Assigned in initialize, so getInstance returns null until onCreate has run.
     */
    private static BaseApplication instance;
    /**
     * Set only by setLocale; while it is null, onConfigurationChanged leaves the incoming locale
     * untouched.
     */
    private Locale currentLocale;

    public static BaseApplication getInstance() {
        return instance;
    }

    private void enableWebViewDebugging() {
        // setWebContentsDebuggingEnabled exists only from API 19 (KitKat), hence the version check
        // before the debuggable-flag test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Enable Webview Debugging for development purpose
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                AppLog.logTrace(TAG, "Setting webview to be debuggable.");
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public void setLocale(String language) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        // An empty language, or one equal to the current language, changes nothing; for example
        // "de" on an English configuration installs Locale("de") as both the JVM default and the
        // resource locale.
        if (!"".equals(language) && !config.locale.getLanguage().equals(language)) {
            currentLocale = new Locale(language);
            Locale.setDefault(currentLocale);
            config.locale = currentLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

    }

    public void applyLocale() {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        String language = appPreferences.getFrontEndLanguage();
        setLocale(language);
    }

    protected void initialize() {
        instance = this;
        new AppInitializer(this).initialize();
        enableWebViewDebugging();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentLocale != null) {
            // Replaces the locale carried by the incoming configuration with the one chosen
            // earlier, so a system configuration change does not bring back a different language.
            newConfig.locale = currentLocale;
            Locale.setDefault(currentLocale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
        applyLocale();
    }
}
