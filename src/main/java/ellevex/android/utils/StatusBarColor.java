package ellevex.android.utils;

import android.app.Activity;
import android.view.View;

public final class StatusBarColor {

    public static void apply(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * A null view, such as a bound field after unbind, is skipped.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private StatusBarColor() {}
}
