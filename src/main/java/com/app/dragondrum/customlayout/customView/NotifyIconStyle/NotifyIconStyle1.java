/*
 * A notification icon view that draws a bitmap centred in its bounds and, when the message count
 * is positive, a coloured dot that can carry the count. onMeasure decodes and scales the icon once
 * and caches every position, so onDraw only paints cached values. setNum_Msg changes the count and
 * requests a redraw. The layout values, count and attributes are saved into a Bundle alongside the
 * superclass state and read back on restore.
 */
package com.app.dragondrum.customlayout.customView.NotifyIconStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

public class NotifyIconStyle1 extends View{
    private Bitmap icon;
    private Paint dotPaint, textPaint;
    private int viewWidth, viewHeight, msgY, numMsg;
    private int dotColor;
    private int iconResId, iconSize, iconY, iconX;
    private int circleX, circleY, circleRadius;
    private boolean showNum;
    private float textSize;

    /**
     * Attribute indices: 3 is the text size (default 10), 2 the icon size (default 30), 4 whether
     * to draw the number (default true) and 0 the icon resource. The dot colour is fixed rather
     * than read from attributes.
     */
    public NotifyIconStyle1(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.NotifyIconStyle1, 0, 0);
        try {
            textSize = a.getDimension(3, 10);
            dotColor = 0xFFF45D6F;
            iconSize = (int)a.getDimension(2, 30);
            showNum = a.getBoolean(4, true);
            iconResId = a.getResourceId(0, R.drawable.splash_logo);
        } finally {
            a.recycle();
        }

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(dotColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        numMsg = 0;
    }

    public int getNum_msg(){ return numMsg; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dot and number are drawn after the icon so they sit on top of it. Any exception
        // while drawing is caught, so onDraw returns without rethrowing.
        try {
            canvas.drawBitmap(icon, iconX, iconY, null);
            if(numMsg > 0){
                canvas.drawCircle(circleX, circleY, circleRadius, dotPaint);
                if(showNum){
                    canvas.drawText(numMsg+"", circleX, msgY, textPaint);
                }
            }

        } catch(Exception ex){
            ex.getMessage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Positions are recomputed only when the size changes or the icon is not loaded yet, so
        // repeated measure passes reuse them.
        if(viewWidth != w || viewHeight != h || icon == null){
            viewWidth = w;
            viewHeight = h;

            // Centres the icon: a 100 by 100 view with a 30 px icon puts it at (35, 35).
            iconX = (viewWidth - iconSize) / 2;
            iconY = (viewHeight - iconSize) / 2;

            if (icon == null) {
                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), iconResId);
                icon = Bitmap.createScaledBitmap(tempBitmap, iconSize, iconSize, false);
                // createScaledBitmap can return its source when no scaling is needed, so the
                // decoded bitmap is recycled only when it is a separate object.
                if (tempBitmap != icon) {
                    tempBitmap.recycle();
                }
            }

            // With a number, the dot radius equals the text size and the dot sits at the icon's
            // right edge near the top. For textSize 10 in the example above this gives radius 10,
            // circleX 65 (75 fits within 100) and circleY 12. A dot that would overrun the right
            // edge is pulled in to the width minus textSize.
            if(showNum){
                circleRadius = (int)textSize;
                circleX = iconX + iconSize + circleRadius > viewWidth ? (int)(viewWidth-textSize) : iconX + iconSize;
                circleY = circleRadius + circleRadius / 5;
            } else{
                circleRadius = viewHeight/10;
                circleX = iconX + iconSize;
                circleY = iconY;
            }

            // Half of ascent plus descent is the offset from the baseline to the text's middle, so
            // msgY centres the digits vertically on the dot.
            int textBottom = (int)(textPaint.ascent() + textPaint.descent()) / 2;
            msgY = circleY - textBottom;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            dotColor = bundle.getInt("dotColor");
            numMsg = bundle.getInt("num_msg");
            iconSize = bundle.getInt("iconS");
            iconY = bundle.getInt("iconY");
            iconX = bundle.getInt("iconX");
            circleX = bundle.getInt("circleX");
            circleY = bundle.getInt("circleY");
            circleRadius = bundle.getInt("circleR");
            msgY = bundle.getInt("msgY");
            iconResId = bundle.getInt("src");
            showNum = bundle.getBoolean("showNum");
            textSize = bundle.getFloat("textSize");
            // The superclass state is unwrapped from the bundle before being passed up.
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());

        bundle.putInt("vWidth", viewWidth);
        bundle.putInt("vHeight", viewHeight);
        bundle.putInt("dotColor", dotColor);
        bundle.putInt("num_msg", numMsg);
        bundle.putInt("iconS", iconSize);
        bundle.putInt("iconY", iconY);
        bundle.putInt("iconX", iconX);
        bundle.putInt("circleX", circleX);
        bundle.putInt("circleY", circleY);
        bundle.putInt("circleR", circleRadius);
        bundle.putInt("msgY", msgY);
        bundle.putInt("src", iconResId);
        bundle.putBoolean("showNum", showNum);
        bundle.putFloat("textSize", textSize);

        return bundle;
    }

    public void setNum_Msg(int n){
        numMsg = n;
        invalidate();
    }
}
