/*
 * Checks the push tutorial that remote config enables: it is added as the root layout's last child
 * with three pages and plays the animation of the selected page. Once closed, it is removed and
 * remembered in preferences. A later activity does not show it and gets the splash screen on top
 * instead.
 */
package ellevex.android.views;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bundesliga6.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import ellevex.android.AppTestCase;
import ellevex.android.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TutorialViewTest extends AppTestCase {

    @Test
    public void pushTutorialShowsOncePlayingEachSelectedPage() throws Exception {
        serveRemoteConfig("show_notifications_tutorial=true");
        MainActivity activity = startMain();
        ViewGroup root = activity.findViewById(R.id.root_layout);
        TutorialView tutorial = (TutorialView) root.getChildAt(root.getChildCount() - 1);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        LottieAnimationView animation = ((TutorialPagerAdapter) pager.getAdapter()).animationViews.get(1);
        // Animation compositions load in the background, so this polls up to 100 times at 20 ms,
        // idling the main looper each time, before it checks that the animation plays.
        for (int i = 0; i < 100 && animation.getComposition() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(animation.isAnimating());

        tutorial.findViewById(R.id.tutorial_close).performClick();
        assertNull(tutorial.getParent());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PUSH_TUTORIAL_VIEWED", false));
        // A second activity built after closing must find the splash screen, not the tutorial, as
        // its top child.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup secondRoot = second.findViewById(R.id.root_layout);
        assertTrue(secondRoot.getChildAt(secondRoot.getChildCount() - 1) instanceof KahnSplashScreenView);
    }
}
