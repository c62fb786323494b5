/*
 * Binds the fragment's rating bar from the dialog content view and clears it on unbind. The lookup
 * throws if the id is missing, and a second unbind throws because target is nulled the first time.
 */
package ellevex.android.views;

import android.view.View;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bundesliga6.R;

public class RateDialogFragment_ViewBinding implements Unbinder {
  private RateDialogFragment target;

  public RateDialogFragment_ViewBinding(RateDialogFragment target, View source) {
    this.target = target;

    target.rateBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'rateBar'", RatingBar.class);
  }

  @Override
  public void unbind() {
    RateDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateBar = null;
  }
}
