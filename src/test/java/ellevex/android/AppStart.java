/*
 * Starts MainActivity under Robolectric with native graphics and prints what the screen shows:
 * every visible text, the last URL the WebView loaded, and the path of a PNG screenshot of the
 * window. A Play services package is installed first so the remote config path runs. The main
 * looper then runs one second forward so delayed startup work finishes before anything is read.
 */
package ellevex.android;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bundesliga6.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import ellevex.android.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the host: not part of the test run. Run it with
 * mvn -B test -Dtest=AppStart (add -Dremote.config=FILE to serve remote config values).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Installing this package is what lets checkPlayServices pass; without it the activity
        // shows an error dialog instead of loading.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = 12451000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        View root = activity.findViewById(R.id.root_layout);
        printTexts(root);
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing the decor captures the
        // splash and any overlay above the WebView.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshots/start.png");
        // mkdirs creates the folder on the first run, and try-with-resources closes the stream
        // even if compress throws.
        screenshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false for a text inside a hidden or gone parent, so only texts on screen are
        // printed; the walk recurses into every ViewGroup.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Screen shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
