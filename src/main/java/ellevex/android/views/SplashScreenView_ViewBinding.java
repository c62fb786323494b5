/*
 * Wires the fields and click handlers of SplashScreenView to views of the inflated layout, and
 * undoes it on unbind. Each field comes from a required lookup, so a missing id throws while
 * binding. The two buttons get click listeners that call back into the view. The button views are
 * kept so that unbind can detach those listeners. unbind nulls every field and may run only once.
 */
package ellevex.android.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bundesliga6.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class SplashScreenView_ViewBinding implements Unbinder {
  private SplashScreenView target;

  private View upgradeButtonView;
  private View retryButtonView;

  public SplashScreenView_ViewBinding(final SplashScreenView target, View source) {
    this.target = target;

    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", CircularProgressView.class);
    target.appLogo = Utils.findRequiredViewAsType(source, R.id.app_logo, "field 'appLogo'", ImageView.class);
    target.iconExclMark = Utils.findRequiredViewAsType(source, R.id.ic_exclamation_mark, "field 'iconExclMark'", ImageView.class);
    target.textNoConnection = Utils.findRequiredViewAsType(source, R.id.text_no_connection, "field 'textNoConnection'", TextView.class);
    target.textUpgradeRequired = Utils.findRequiredViewAsType(source, R.id.description_upgrade_required, "field 'textUpgradeRequired'", TextView.class);
    View view;
    // The button view is looked up once and used both for the field, cast to TextView, and for the
    // click listener.
    view = Utils.findRequiredView(source, R.id.button_upgrade_required, "field 'btnUpgradeRequired' and method 'onUpgradeButtonClick'");
    target.btnUpgradeRequired = Utils.castView(view, R.id.button_upgrade_required, "field 'btnUpgradeRequired'", TextView.class);
    upgradeButtonView = view;
    // The debouncing listener ignores a click that closely follows another, so a quick double tap
    // triggers onUpgradeButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpgradeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_retry, "field 'retryButton' and method 'onRetryButtonClick'");
    target.retryButton = Utils.castView(view, R.id.button_retry, "field 'retryButton'", TextView.class);
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryButtonClick();
      }
    });
    target.versionText = Utils.findRequiredViewAsType(source, R.id.version_textView, "field 'versionText'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashScreenView target = this.target;
    // target is nulled below, so a second unbind fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.appLogo = null;
    target.iconExclMark = null;
    target.textNoConnection = null;
    target.textUpgradeRequired = null;
    target.btnUpgradeRequired = null;
    target.retryButton = null;
    target.versionText = null;

    // Removing the listeners drops their references to the target view.
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
