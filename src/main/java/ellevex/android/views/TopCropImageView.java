/*
 * Image view that scales its drawable to cover the whole view while keeping its top edge in place,
 * cropping the bottom or the sides. Every constructor switches to MATRIX scale type so that the
 * matrix computed in setFrame is applied. A drawable must be set before layout, since setFrame
 * reads its size.
 */
package ellevex.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // By this point the view has its new size, so running setFrame again recomputes the matrix
        // with getWidth and getHeight matching the bounds.
        setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        float scale;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int drawableWidth = getDrawable().getIntrinsicWidth();
        float dwScale = (float) viewWidth / drawableWidth;
        float dhScale = (float) viewHeight / getDrawable().getIntrinsicHeight();
        // The larger scale covers both axes. A 1080x1920 view with a 1000x1000 image gives 1.08
        // and 1.92, so the image is scaled by 1.92 to 1920 wide and shifted by dx = (1080 - 1920)
        // / 2 = -420 to center it. When the width scale wins there is no shift.
        scale = Math.max(dhScale, dwScale);
        matrix.setScale(scale, scale, 0, 0);
        if (scale == dhScale) {
            float dx = (r - l - drawableWidth * scale) / 2;
            matrix.postTranslate(dx, 0);
        }
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

}
