/*
 * Binds the Lottie view and the background image of KahnSplashScreenView after the base binding
 * has filled the shared splash views, and clears them on unbind. unbind clears the subclass fields
 * before the base ones. A second unbind throws because target is nulled the first time.
 */
package ellevex.android.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bundesliga6.R;

public class KahnSplashScreenView_ViewBinding extends SplashScreenView_ViewBinding {
  private KahnSplashScreenView target;

  public KahnSplashScreenView_ViewBinding(KahnSplashScreenView target, View source) {
    super(target, source);

    this.target = target;

    target.lottieProgressView = Utils.findRequiredViewAsType(source, R.id.tipico_loading_animation, "field 'lottieProgressView'", LottieAnimationView.class);
    target.backgroundImageview = Utils.findRequiredViewAsType(source, R.id.background_imageview, "field 'backgroundImageview'", ImageView.class);
  }

  @Override
  public void unbind() {
    KahnSplashScreenView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lottieProgressView = null;
    target.backgroundImageview = null;

    super.unbind();
  }
}
