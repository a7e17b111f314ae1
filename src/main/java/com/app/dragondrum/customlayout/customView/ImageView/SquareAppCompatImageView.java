/*
 * A compat text view whose height is measured with the width's measure spec, so an exact width of
 * 300 px yields a 300 × 300 view.
 */
package com.app.dragondrum.customlayout.customView.ImageView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

public final class SquareAppCompatImageView
        extends AppCompatTextView {
    public SquareAppCompatImageView(Context context) {
        super(context);
    }
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
