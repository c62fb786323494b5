/*
 * Splash overlay that shows a progress indicator while content loads. On a connection error it
 * plays a chained error sequence: a gradient fades in, then an exclamation mark, a message and a
 * retry button appear, each started from the end callback of the previous animation. When the
 * gradient animation ends, the protected hasConnectionError flag decides whether the error chain
 * or progress follows. A retry tap clears the flag, fades the error views and gradient out,
 * restarts progress and notifies the RetryListener. Detaching from the window unbinds every view,
 * after which the null-checking helpers do nothing.
 */
package ellevex.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bundesliga6.R;
import com.crashlytics.android.Crashlytics;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import ellevex.android.utils.AppLog;
import ellevex.android.utils.StatusBarColor;

/**
 * View is responsible for the splash screen animation (responsible
 * for showing and hiding animations)
 *
 */
public class SplashScreenView extends RelativeLayout {

    private static final String tag = SplashScreenView.class.getSimpleName();

    /**
     * Protected so subclasses can reach it; it is null after unbinding, which showProgress and
     * hideProgress check.
     */
    @BindView(R.id.progress_view)
    protected CircularProgressView progressView;

    @BindView(R.id.app_logo)
    ImageView appLogo;

    @BindView(R.id.ic_exclamation_mark)
    ImageView iconExclMark;

    @BindView(R.id.text_no_connection)
    TextView textNoConnection;

    @BindView(R.id.description_upgrade_required)
    TextView textUpgradeRequired;

    @BindView(R.id.button_upgrade_required)
    TextView btnUpgradeRequired;

    @BindView(R.id.button_retry)
    TextView retryButton;

    @BindView(R.id.version_textView)
    TextView versionText;

    protected Unbinder unbinder;
    private RetryListener listener;
    private Animation progressAnimation; // progress animation, which seems to be only cancelable
    private Animation exclMarkAnimation;
    private Animation noConnectionAnimation;
    private Animation retryAnimation;
    private Animation hideAnimation;
    /**
     * Set by showNoConnection and resetAndShowNoConnection, and cleared by resumeProgress and the
     * retry click; it is read when the gradient animation ends and by subclass animation
     * callbacks.
     */
    protected boolean hasConnectionError;

    public interface RetryListener {

        void onRetry();
    }

    /**
     * initView is overridable and runs inside this constructor, so a subclass's version executes
     * before the subclass constructor body.
     */
    public SplashScreenView(Context context) {
        super(context);
        initView(context);

    }

    /**
     * No-op base for animation listeners, so each anonymous listener overrides only the callbacks
     * it needs.
     */
    private static class EmptyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Null checks in these helpers keep calls harmless after onDetachedFromWindow has unbound the
     * views.
     */
    private void animateView(View view, Animation animation) {
        if (view != null) {
            view.startAnimation(animation);
        }
    }

    private void setViewEnabled(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    private void cancelAnimation(Animation animation) {
        if (animation != null) {
            animation.cancel();
        }
    }

    /**
     * Middle link of the error chain: the message is set and shown when the animation starts, and
     * the retry button follows only when it ends.
     */
    private void showNoConnectionText(final Context context, final int messageResId) {
        noConnectionAnimation = AnimationUtils.loadAnimation(context,
                                                             R.anim.anim_no_connection_text);
        noConnectionAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textNoConnection.setText(messageResId);
                StatusBarColor.setVisibility(textNoConnection, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showRetryButton(context);
            }
        });
        animateView(textNoConnection, noConnectionAnimation);
    }

    /**
     * Last link of the chain; the retry button is re-enabled here because a retry click may have
     * disabled it.
     */
    private void showRetryButton(Context context) {
        retryAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_retry_btn_show);
        retryAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                retryButton.setText(R.string.generic_retry);
                StatusBarColor.setVisibility(retryButton, View.VISIBLE);
                setViewEnabled(retryButton, true);
            }
        });
        animateView(retryButton, retryAnimation);
    }

    /**
     * One animation instance is started on all three error views; when it ends they are removed
     * from layout and progress is shown again.
     */
    private void hideErrorViews(Context context) {
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_alpha);
        hideAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                StatusBarColor.setVisibility(iconExclMark, View.GONE);
                StatusBarColor.setVisibility(textNoConnection, View.GONE);
                StatusBarColor.setVisibility(retryButton, View.GONE);
                showProgress();
            }
        });
        animateView(iconExclMark, hideAnimation);
        animateView(textNoConnection, hideAnimation);
        animateView(retryButton, hideAnimation);
    }

    private void cancelExclMarkAnimation() {
        cancelAnimation(exclMarkAnimation);
    }

    private void cancelNoConnectionAnimation() {
        cancelAnimation(noConnectionAnimation);
    }

    private void cancelRetryAnimation() {
        cancelAnimation(retryAnimation);
    }

    private void cancelHideAnimation() {
        cancelAnimation(hideAnimation);
    }

    protected void cancelProgressAnimation() {
        cancelAnimation(progressAnimation);
    }

    /**
     * The base layout is inflated into this view and bound, then the label gets the version text,
     * which reads v1.2.0 under the plain format.
     */
    protected void initView(final Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_splash_layer, this, true);
        unbinder = ButterKnife.bind(this, rootView);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                         RelativeLayout.LayoutParams.MATCH_PARENT));
        String versionText = "b6B6Store".equals("freenet") ? "v%sf" : "v%s";
        this.versionText.setText(String.format(versionText, "1.2.0"));
    }

    /**
     * Resets first so that a new error chain does not overlap one already in progress.
     */
    public void resetAndShowNoConnection(final Context context, int messageResId) {
        resetViews();
        hasConnectionError = true;
        showGradient(context);
    }

    /**
     * Progress animation as single method, in case of some applications need to show progress
     * animation directly without another views animations.
     *
     */
    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Simple method, which starts progress animation without any checks and resets error flag.
     */
    public void resumeProgress(final Context context) {
        // Clearing the flag first means a gradient animation that ends later shows progress rather
        // than the error chain.
        hasConnectionError = false;
        showProgress();
    }

    /**
     * Protected entry to the error chain, also used by subclasses; the mark becomes visible when
     * the animation starts and the message follows at its end.
     */
    protected void showExclMark(final Context context, final int noConnectionMsgId) {
        exclMarkAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_excl_mark_show);
        exclMarkAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showNoConnectionText(context, noConnectionMsgId);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                StatusBarColor.setVisibility(iconExclMark, View.VISIBLE);
            }
        });
        animateView(iconExclMark, exclMarkAnimation);
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            progressView.clearAnimation();
        }
    }

    public void showNoConnection(final Context context) {
        hasConnectionError = true;
        showGradient(context);
    }

    /**
     * Hides progress and cancels each animation kept in a field; the gradient animations are local
     * variables and are not cancelled here.
     */
    public void resetViews() {
        hideProgress();
        cancelProgressAnimation();
        cancelExclMarkAnimation();
        cancelNoConnectionAnimation();
        cancelRetryAnimation();
        cancelHideAnimation();
    }

    /**
     * Reuses the animation resource of showGradient but plays it backwards, then removes the
     * container from layout at the end.
     */
    protected void hideGradient(final Context context) {
        final View gradientContainer = findViewById(R.id.black_gradient_container);
        Animation gradientAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_gradient);
        gradientAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                StatusBarColor.setVisibility(gradientContainer, View.GONE);
            }
        });
        gradientAnimation.setInterpolator(new Interpolator() {

            @Override
            public float getInterpolation(float input) {
                // Maps 0 to 1 and 1 to 0, so for example 0.25 becomes 0.75 and the fade-in
                // resource plays in reverse.
                return Math.abs(input - 1); // invert interpolation (see anim_gradient.xml - we want to fade out)
            }
        });
        // The final transformation is not kept after the animation; the end callback sets the
        // container to GONE instead.
        gradientAnimation.setFillAfter(false);
        animateView(gradientContainer, gradientAnimation);
    }


    /**
     * Removing the view from its parent detaches it from the window if it was attached, which
     * unbinds its views in onDetachedFromWindow.
     */
    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    protected void showGradient(final Context context) {

        final View gradientContainer = findViewById(R.id.black_gradient_container);

        Animation gradientAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_gradient);
        gradientAnimation.setAnimationListener(new EmptyAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                StatusBarColor.setVisibility(gradientContainer, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The choice is made at the end rather than at the start, so a flag change during
                // the fade still takes effect.
                if (hasConnectionError) {
                    hideProgress();
                    showExclMark(context, R.string.no_connection_text);
                } else {
                    showProgress();
                }

            }
        });
        animateView(gradientContainer, gradientAnimation);
    }

    /**
     * The upgrade views are left as they are.
     */
    public void hideAllViews() {
        StatusBarColor.setVisibility(appLogo, View.GONE);
        StatusBarColor.setVisibility(iconExclMark, View.GONE);
        StatusBarColor.setVisibility(textNoConnection, View.GONE);
        StatusBarColor.setVisibility(retryButton, View.GONE);
        hideProgress();
    }

    /**
     * Stops progress and the error animations before showing the upgrade message and button.
     */
    public void showUpgradeRequired() {
        resetViews();
        StatusBarColor.setVisibility(textUpgradeRequired, VISIBLE);
        StatusBarColor.setVisibility(btnUpgradeRequired, VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Views are nulled here; later callbacks rely on the helpers' null checks.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.button_retry)
    public void onRetryButtonClick() {
        AppLog.logTrace(tag, "Retrying to load a webview...");
        hasConnectionError = false;
        hideErrorViews(getContext());
        // The retry button is disabled only when a listener exists to act on it; without one it
        // stays enabled for another tap.
        if (listener != null) {
            listener.onRetry();
            setViewEnabled(retryButton, false);
        }
        hideGradient(getContext());
    }

    @OnClick(R.id.button_upgrade_required)
    void onUpgradeButtonClick() {
        // Only logs to Crashlytics; no navigation happens here.
        Crashlytics.log("onUpgradeButtonClick on B6");
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

}
