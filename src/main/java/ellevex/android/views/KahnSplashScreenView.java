/*
 * Splash-screen variant that shows a Lottie loading animation over a full-screen background image
 * in place of the base circular spinner. The base constructor calls the overridden initView, which
 * inflates this layout and binds both the base views and the subclass views. showProgress holds
 * one frame, fades it out, then plays the animation. Each time the animation repeats, it checks
 * the shared hasConnectionError flag and, if it is set, starts the base error sequence. Hiding
 * progress only hides the Lottie view.
 */
package ellevex.android.views;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bundesliga6.R;

import ellevex.android.utils.StatusBarColor;

/**
 * View is responsible for the custom splash screen animation (responsible
 * for showing and hiding animations)
 *
 */

public class KahnSplashScreenView extends SplashScreenView {


    /**
     * Lottie view used as the progress indicator; it is null once bindings are cleared, which the
     * null checks below rely on.
     */
    @BindView(R.id.tipico_loading_animation)
    LottieAnimationView lottieProgressView;

    @BindView(R.id.background_imageview)
    ImageView backgroundImageview;

    @Override
    protected void cancelProgressAnimation() {
        // Here cancelling only hides the Lottie view, so the base resetViews ends up hiding it
        // twice.
        hideProgress();
    }

    @Override
    protected void initView(final Context context) {
        // Runs during the base constructor; binding this instance fills the base class views as
        // well as the two fields above.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_kahn_splash_layer, this, true);
        unbinder = ButterKnife.bind(this, rootView);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        backgroundImageview.setImageResource(R.drawable.sports_with_logo_v1);
        // The two literals differ, so the plain "v%s" format applies and the label reads v1.2.0.
        String versionText = "b6B6Store".equals("freenet") ? "v%sf" : "v%s";
        this.versionText.setText(String.format(versionText, "1.2.0"));
    }

    @Override
    protected void showProgress() {
        if (lottieProgressView != null) {
            // Starts from the frame at 80%, which stays visible during the 500 ms delay before the
            // fade.
            lottieProgressView.setProgress(0.8f);
            lottieProgressView.setVisibility(View.VISIBLE);
            // A listener is added on every call. On each repeat it checks the error flag, so an
            // error shows only at a loop boundary, where the animation stops and the exclamation
            // mark chain begins.
            lottieProgressView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (hasConnectionError) {
                        if (lottieProgressView != null) {
                            lottieProgressView.cancelAnimation();
                            showExclMark(getContext(), R.string.no_connection_text);
                            hideProgress();
                        }
                    }
                }
            });

            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (lottieProgressView != null) {
                        // Only after the 500 ms fade does playback restart from progress 0, giving
                        // a 500 ms hold, a 500 ms fade, then playback.
                        lottieProgressView.setProgress(0);
                        lottieProgressView.setAlpha(255);
                        lottieProgressView.playAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lottieProgressView != null) {
                        lottieProgressView.startAnimation(animation);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void hideProgress() {
        StatusBarColor.setVisibility(lottieProgressView, View.GONE);
    }

    public KahnSplashScreenView(Context context) {
        super(context);
    }
}
