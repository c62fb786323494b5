/*
 * Builds the tutorial pages for a ViewPager from three parallel resource arrays indexed by page
 * position. The arrays must stay the same length, since the page count comes from the animation
 * array. Each page gets a title, body text and a Lottie animation. Its animation view is tracked
 * by position in animationViews while the page exists, so the code that drives the pager can play
 * or stop it. Only the first page starts playing on creation.
 */
package ellevex.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bundesliga6.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter used to feed the {@link android.support.v4.view.ViewPager}.
 *
 */
class TutorialPagerAdapter extends PagerAdapter {

    private int[] animationResIds = {R.string.tutorial_animation,
            R.string.tutorial_animation_2,
            R.string.tutorial_animation_3};
    private int[] titleResIds = {R.string.push_notifications_first_page_title,
            R.string.push_notifications_second_page_title,
            R.string.push_notifications_third_page_title};
    private int[] subtitleResIds = {R.string.push_notifications_first_page_subtitle,
            R.string.push_notifications_second_page_subtitle,
            R.string.push_notifications_third_page_subtitle};
    private LayoutInflater inflater;

    Map<Integer, LottieAnimationView> animationViews = new HashMap<>();

    TutorialPagerAdapter(Context context) {
        inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return animationResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View tutorialContent = inflater.inflate(R.layout.tutorial_content, container, false);
        TextView title = tutorialContent.findViewById(R.id.tutorial_title);
        title.setText(titleResIds[position]);

        TextView subtitle = tutorialContent.findViewById(R.id.tutorial_body);
        subtitle.setText(subtitleResIds[position]);
        LottieAnimationView animationView = tutorialContent.findViewById(R.id.tutorial_animation);
        // The string resource holds the asset name of the Lottie animation, not text that is
        // shown.
        animationView.setAnimation(tutorialContent.getContext().getString(animationResIds[position]));
        container.addView(tutorialContent);
        animationViews.put(position, animationView);
        if (position == 0) {
            animationView.playAnimation();
        }
        return tutorialContent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's root view must be a LinearLayout, as the cast here expects.
        container.removeView((LinearLayout) object);
        animationViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, as returned by instantiateItem.
        return view == object;
    }
}
