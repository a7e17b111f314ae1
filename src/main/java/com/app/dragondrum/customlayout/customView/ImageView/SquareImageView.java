/*
 * A compat image view that measures its height with the width's measure spec; with an exact width
 * of 300 px it comes out 300 × 300. It has only the constructor taking attributes.
 */
package com.app.dragondrum.customlayout.customView.ImageView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView
        extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
