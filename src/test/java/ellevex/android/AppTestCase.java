/*
 * Base for the app's Robolectric tests. Before each test it lays out the public folders and
 * registers the in-memory AndroidKeyStore provider. startMain installs a Play services package,
 * attaches a RecordingTracker to the analytics and starts MainActivity. After each test, static
 * state is reset so the next test starts like a new process. Helpers serve remote config from a
 * temporary file named in the remote.config property, install apps in the shadow package manager,
 * and read the WebView's last URL or drive the main looper.
 */
package ellevex.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.bundesliga6.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import ellevex.android.activities.MainActivity;
import ellevex.android.analytics.AnalyticsManager;
import ellevex.android.analytics.Tracker;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host would and clears the app's singletons after each test, since
 * Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Each entry is class#static field, and clearSingletons sets each one to null so the next test
     * does not see the previous test's object. A new singleton that keeps state between tests
     * belongs in this list.
     */
    private static final String[] SINGLETONS = {
            "ellevex.android.utils.AppPreferences#instance",
            "ellevex.android.utils.RemoteConfig#instance",
            "ellevex.android.analytics.AnalyticsManager#instance",
            "ellevex.android.analytics.EventTimer#instance",
            "ellevex.android.analytics.FirebaseTracker#instance",
            "ellevex.android.fingerprint.FingerprintBridge#instance",
            "ellevex.android.customercard.CustomerCard#cardDialog",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig#instance"};

    /**
     * A new tracker for each test instance; startMain attaches it, and tests read its events and
     * params.
     */
    protected final RecordingTracker tracker = new RecordingTracker("tracker_test");
    protected ActivityController<MainActivity> controller;

    /** Puts the public folders under external storage and the Android Keystore in place, as on a device. */
    @Before
    public void layOutExternalStorage() {
        // Routes getExternalStoragePublicDirectory to the shadow external storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // clearSingletons removes the provider by name, so each test registers a new one.
        Security.addProvider(new StandInKeyStore());
    }

    @After
    public void clearSingletons() throws Exception {
        for (String singleton : SINGLETONS) {
            // Splitting on # gives the class name and the field name; Class.forName fails the
            // teardown if a listed class is missing.
            String[] parts = singleton.split("#");
            ReflectionHelpers.setStaticField(Class.forName(parts[0]), parts[1], null);
        }
        // A click re-enables ButterKnife's buttons through the main looper, which a test may end
        // before running.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // FileProvider caches path strategies per authority in sCache; clearing it makes the next
        // test's provider read its paths again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The config file property and the keystore provider are process-wide, so both go after
        // each test.
        System.clearProperty("remote.config");
        Security.removeProvider("AndroidKeyStore");
    }

    protected MainActivity startMain() {
        return startMain(null);
    }

    /** Starts MainActivity from this intent on a device with Play services, with the test tracker attached. */
    protected MainActivity startMain(Intent intent) {
        // Installing this package is what lets onCreate start the remote config loader.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 12451000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // The tracker is attached before the activity is built, so events sent during onCreate,
        // such as the received config version, reach it.
        AnalyticsManager.getInstance().attachTracker(tracker);
        // setup runs create, start, postCreate, resume and visible; idle then runs what those
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Serves these key=value lines as the remote config. */
    protected static void serveRemoteConfig(String... lines) throws IOException {
        // The file holds one line per argument, and its path goes into remote.config. The tests
        // show values served this way reach onConfigLoaded on the next startMain, and
        // clearSingletons clears the property.
        File file = File.createTempFile("remote", ".config");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty("remote.config", file.getPath());
    }

    /** Installs an app whose one activity answers the filter. */
    protected static ComponentName installActivity(String packageName, IntentFilter filter) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The component name is the package plus .Main; addActivityIfNotPresent keeps a second
        // call for the same package from adding a duplicate.
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    /** Installs an app that opens http(s) and store links, so links can leave the WebView. */
    protected static void installBrowser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // One filter with ACTION_VIEW and three schemes, so a single app matches all three kinds
        // of link.
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        installActivity("org.example.browser", filter);
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    protected static String lastLoadedUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected static Intent nextStartedActivity(Activity activity) {
        // Pops the next intent the activity started; each call returns the following one, or null
        // when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        // idle runs only tasks due now, while idleFor also moves the clock so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Records each event's name and a copy of its params. A repeated event appears again in
     * events, but params keeps only its latest call.
     */
    protected static class RecordingTracker implements Tracker {

        public final List<String> events = new ArrayList<>();
        public final Map<String, Map<String, String>> params = new HashMap<>();
        private final String name;

        public RecordingTracker(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void track(String eventName, Map<String, String> eventParams) {
            events.add(eventName);
            // The copy keeps later changes to the caller's map out of the record.
            params.put(eventName, new HashMap<>(eventParams));
        }
    }
}
