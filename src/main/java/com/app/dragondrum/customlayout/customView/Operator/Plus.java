/*
 * Draws a white plus sign from two perpendicular strokes, each one twelfth of the view's height
 * thick. onSizeChanged records the size that onDraw reads.
 */
package com.app.dragondrum.customlayout.customView.Operator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Plus extends View{
    Paint paint = new Paint();
    int height;
    int width;
    public Plus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onDraw(Canvas canvas){

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(height / 12);
        // Both strokes are placed from the height alone, so the cross is centred at (height/2,
        // height/2). A 60 px tall view centres it at x 30, y 30 whatever its width.
        canvas.drawLine(getPaddingLeft(), height / 2, height - getPaddingRight(), height / 2, paint);
        canvas.drawLine(height / 2, getPaddingTop(), height / 2, height - getPaddingBottom(), paint);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
