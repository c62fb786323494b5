/*
 * Text view that sets the Ubuntu Medium font from the app's assets in every constructor. This runs
 * after the superclass has applied any XML attributes, so the typeface replaces any set there.
 * Each instance loads the font file again.
 */
package ellevex.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class UbuntuTextView extends AppCompatTextView {

    public UbuntuTextView(Context context) {
        super(context);
        applyFont();
    }

    public UbuntuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public UbuntuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ubuntu-medium.ttf");
        setTypeface(typeface);
    }

}
