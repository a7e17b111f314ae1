/*
 * Draws a white horizontal line across the view's vertical middle, from the left padding to the
 * right padding. onSizeChanged records the size that onDraw reads, so the line has zero length and
 * thickness until a size has been set.
 */
package com.app.dragondrum.customlayout.customView.Operator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Minus extends View{
    Paint paint = new Paint();
    int height;
    int width;
    public Minus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onDraw(Canvas canvas){

        paint.setColor(Color.WHITE);
        // Thickness is one twelfth of the height, so a 48 px tall view gets a 4 px stroke.
        paint.setStrokeWidth(height / 12);
        canvas.drawLine(getPaddingLeft(), height / 2, width - getPaddingRight(), height / 2, paint);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }


}
