/*
 * Static helpers for platform checks: API level, fingerprint hardware, root indicators, intent
 * resolution and the Play services version. They also parse remote-config strings into message
 * lists and int lists, and provide small map, collection and reflection utilities. Several helpers
 * read app-wide state through ElleVexApplication.getInstance(), so the application object must
 * exist before they run. The root checks report what they find to AnalyticsManager, and the Play
 * services version is cached in RemoteConfig.
 */
package ellevex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.app.ElleVexApplication;
import ellevex.android.constants.IntConstants;

public final class DeviceUtils {

    private static final String TAG = "h";
    /**
     * Fallback used when the configuration reports no locale; its language code is en.
     */
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * Returns the Play services versionCode, cached in RemoteConfig, where 0 means not yet looked
     * up. The first lookup stores either the installed versionCode or -1 when the package is
     * absent, so later calls return that value without asking PackageManager again.
     */
    public static int getGooglePlayServicesVersion(Context context) {
        int playServicesVersion = RemoteConfig.getInstance().getGooglePlayServicesVersion();
        if (playServicesVersion == 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                playServicesVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                //Google Play Services are missing.
                playServicesVersion = -1;
                AppLog.logWarning("google_play_services",e.getMessage());
            }
            AppLog.logWarning("google_play_services","Setting google-play-services-version to: " + playServicesVersion);
            RemoteConfig.getInstance().setGooglePlayServicesVersion(playServicesVersion);
        }
        return playServicesVersion;
    }

    /**
     * rawJson holds a JSON array of RemoteMessage. Returns the message whose locale equals the
     * device language code, or null when none matches or parsing fails.
     */
    public static String getRemoteMessage(final String rawJson) {
        // Only the language part is compared below. For example, a German locale de_DE gives de,
        // and the first message whose locale is exactly de wins; an entry tagged de_DE would not
        // match.
        Locale locale = DeviceUtils.getLocale();
        if (locale == null) {
            locale = DEFAULT_LOCALE;
        }
        List<RemoteMessage> remoteMessages = DeviceUtils.parseRemoteMessages(rawJson);
        String message = null;
        // parseRemoteMessages returns null for malformed JSON, and this check treats null the same
        // as an empty list.
        if (!DeviceUtils.isNullOrEmpty(remoteMessages)) {
            String languageString = locale.getLanguage();
            for (RemoteMessage remoteMessage : remoteMessages) {
                if (languageString.equals(remoteMessage.getLocale())) {
                    message = remoteMessage.getMessage();
                    break;
                }
            }
        } else {
            AppLog.logWarning(TAG, "Remote Message list is empty. -- skip --");
        }
        return message;
    }

    /**
     * Keeps the result in 0..32766, because the remainder lies between -32766 and 32766 before
     * abs. For example, a hashCode of -40000 gives -7233 and then 7233. WebChromeFileChooser
     * derives its activity request codes from fixed strings this way.
     */
    public static int toBoundedHash(String s) {
        return Math.abs(s.hashCode() % 32767);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, Object> map, String key, Class<T> type) {
        if (map.containsKey(key)) {
            return type.cast(map.get(key));
        }
        return null;
    }

    public static void showToast(int messageResId) {
        Toast.makeText(ElleVexApplication.getInstance(),messageResId,Toast.LENGTH_LONG).show();
    }

    public static boolean isAtLeastMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /**
     * Returns true when at least one activity can resolve the intent, which lets callers avoid an
     * ActivityNotFoundException from startActivity.
     */
    public static boolean canHandleIntent(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Utility method that checks a collection if is `null` or empty.
     *
     * @param collection to check.
     * @return true if the collection is null or empty.
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Utility method that checks a map if is `null` or empty.
     *
     * @param map to check.
     * @return true if the map is null or empty.
     */
    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * Requires API 23, a fingerprint sensor and at least one enrolled fingerprint;
     * hasFingerprintEnrolled below skips the hardware check.
     */
    public static boolean isFingerprintAvailable() {
        boolean result = false;
        if (isAtLeastMarshmallow()) {
            ElleVexApplication application = ElleVexApplication.getInstance();
            FingerprintManager fm = (FingerprintManager) application.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fm != null) {
                result = fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
            }
        }
        return result;
    }

    public static boolean hasFingerprintEnrolled() {
        boolean result = false;
        if (isAtLeastMarshmallow()) {
            ElleVexApplication application = ElleVexApplication.getInstance();
            FingerprintManager fm = (FingerprintManager) application.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fm != null) {
                result = fm.hasEnrolledFingerprints();
            }
        }
        return result;
    }

    /**
     * Splits on commas without trimming, so "5,10,20" gives [5, 10, 20] while "5, 10" gives [5]
     * because " 10" fails to parse. Each bad token is reported to FirebaseCrash and skipped, and
     * csv must not be null.
     */
    static List<Integer> parseIntList(String csv) {
        List<Integer> result = new ArrayList<>();
        String[] rawNumbers = csv.split(",");
        for (String rawNumber : rawNumbers) {
            try {
                int number = Integer.parseInt(rawNumber);
                result.add(number);
            } catch (NumberFormatException e) {
                FirebaseCrash.report(e);
            }
        }
        return result;
    }

    /**
     * Finds a public field of IntConstants by name through reflection and returns its int value.
     * It returns -1 when no field has that name or access is refused, and the scan stops at the
     * first name match.
     */
    public static int findFieldValue(String fieldName) {
        Field[] fields = IntConstants.class.getFields();
        for (Field f : fields) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.getInt(f);
                } catch (IllegalAccessException e) {
                    AppLog.logInfo(e.getMessage());
                }
                break;
            } else {
                // logVerbose discards its argument, so names that don't match leave no trace.
                AppLog.logVerbose(f.getName());
            }
        }
        return -1;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    static boolean isAtLeastLollipop() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The non-short-circuit | runs all three checks, so each one can fire its own analytics event
     * even after an earlier check returned true.
     */
    public static Boolean isRooted() {
        return isSuperUserApkPresent() | hasSuCommand() | hasTestKeys();
    }

    private static List<RemoteMessage> parseRemoteMessages(final String rawJson) {
        // The anonymous TypeToken subclass keeps the generic List<RemoteMessage> type at runtime,
        // so Gson builds RemoteMessage objects instead of maps.
        final Type messagesType = new TypeToken<List<RemoteMessage>>(){}.getType();
        List<RemoteMessage> messages = null;
        AppLog.logTrace(TAG, "Parsing remote json csv: " + rawJson);

        try {
            // Only JsonSyntaxException is caught, and messages stays null in that case.
            messages = new Gson().fromJson(rawJson, messagesType);
        } catch (JsonSyntaxException e) {
            AppLog.logError(TAG, "Can't parse " + rawJson + " to list of RemoteMessage.", e);
        }
        return messages;
    }

    private static boolean isSuperUserApkPresent() {
        File superUser = new File("/system/app/Superuser.apk");
        if (superUser.exists()) {
            AnalyticsManager.getInstance().trackEventWithDefaults("app_rooted_super_user_apk");
            return true;
        }
        return false;
    }

    private static boolean hasSuCommand() {
        // Tries the two usual locations of the which binary, then the PATH. A zero exit status
        // means su was found, and the first success stops the chain.
        boolean result = runCommandSucceeds("/system/xbin/which su")
                || runCommandSucceeds("/system/bin/which su")
                || runCommandSucceeds("which su");
        if (result) {
            AnalyticsManager.getInstance().trackEventWithDefaults("app_rooted_super_user_commands");
        }
        return result;
    }

    private static boolean runCommandSucceeds(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Blocks until the command exits; any failure to start or wait, including an
            // interrupt, counts as not succeeding.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        // A test-keys entry in Build.TAGS marks a build signed with test keys instead of release
        // keys.
        boolean result = buildTags != null && buildTags.contains("test-keys");
        if (result) {
            AnalyticsManager.getInstance().trackEventWithDefaults("app_rooted_test_keys");
        }
        return result;
    }

    /**
     * Reads the deprecated Configuration.locale field, which can be null; getRemoteMessage falls
     * back to DEFAULT_LOCALE in that case.
     */
    private static Locale getLocale() {
        ElleVexApplication application = ElleVexApplication.getInstance();
        Resources resources = application.getResources();
        Configuration configuration = resources.getConfiguration();
        //noinspection deprecation
        return configuration.locale;
    }

    /**
     * Don't let anyone instantiate.
     */
    private DeviceUtils() {}
}
