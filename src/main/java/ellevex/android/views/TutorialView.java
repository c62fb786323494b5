/*
 * Full-screen overlay that inflates view_tutorial, pages through it with a ViewPager and removes
 * itself when closed. MainActivity adds it over its root layout after loading the page, but only
 * when config enables it and the flag is unset.
 */
package ellevex.android.views;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bundesliga6.R;

/**
 * Shows the push tutorial pages; each selected page plays its animation, and closing stores
 * PUSH_TUTORIAL_VIEWED so the tutorial is shown once.
 */
public class TutorialView extends FrameLayout {

    public TutorialView(Context context) {
        super(context);
        // Inflating with attachToRoot true puts the layout's views inside this frame, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_tutorial, this, true);
        final TutorialPagerAdapter adapter = new TutorialPagerAdapter(context);
        ViewPager pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter may hold no view for a position, so a null entry plays nothing.
                LottieAnimationView animationView = adapter.animationViews.get(position);
                if (animationView != null) {
                    animationView.playAnimation();
                }
            }
        });
        findViewById(R.id.tutorial_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag in the background. The view then removes itself from its
                // parent, which must be a ViewGroup.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putBoolean("PUSH_TUTORIAL_VIEWED", true).apply();
                ((ViewGroup) getParent()).removeView(TutorialView.this);
            }
        });
    }
}
