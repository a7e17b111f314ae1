/*
 * Draws a centred row of small dots and highlights the one at the selected index, in the manner of
 * a page indicator. Attributes give the dot count, the two colours, whether unselected dots are
 * filled, and the radius. onMeasure allocates the x positions and lays them out 15 dp apart, and
 * onDraw paints each dot. setIndex and setNumbers change the selection and the count, and the
 * saved bundle carries the count, colours and positions.
 */
package com.app.dragondrum.customlayout.customView.RangeBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class RangeBar2 extends View {

    private int viewWidth;
    private int viewHeight;

    private Paint strokePaint;
    private Paint selectPaint;
    private Paint unselectPaint;

    private int selectColor;
    private int unselectColor;
    private boolean fillColor;

    private int numbers;
    private int circleR;
    private int[] circleX;
    private int circleY;
    private int index;

    public RangeBar2(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.RangeBar2, 0, 0);
        try {
            // Styleable indices: 3 is the count (default 3), 0 the fill flag, 1 the selected
            // colour (black), 2 the unselected colour (white) and 4 the radius (10 px).
            numbers = a.getInteger(3, 3);
            fillColor = a.getBoolean(0, false);
            selectColor = a.getColor(1, 0xff000000);
            unselectColor = a.getColor(2, 0xffffffff);
            circleR = (int) a.getDimension(4, 10);
        } finally {
            a.recycle();
        }

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline paint is white regardless of unselectColor. It is used for unselected dots
        // when fillColor is false.
        strokePaint.setColor(0xffffffff);
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(selectColor);
        unselectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectPaint.setColor(unselectColor);
        index = 0;
    }

    private void layoutCircles() {
        // d is the distance between neighbouring dot centres, 15 dp in pixels.
        int d = (int) (15 * GlobalState.scaleFactor);
        // Only counts 1, 2, 3 and 5 are positioned. For any other count the array entries keep
        // their prior values, which are zero for a fresh array.
        switch (numbers) {
            case 1:
                // With a width of 300 and a radius of 10, x is 150.
                circleX[0] = viewWidth / 2;
                break;
            case 2:
                // Two dots sit half a gap either side of centre: with a width of 300 and d 30 they
                // are at 135 and 165.
                circleX[0] = (viewWidth - d) / 2;
                circleX[1] = (viewWidth + d) / 2;
                break;
            case 3:
                // With a width of 300 and d 30, the three dots are at 120, 150 and 180.
                circleX[1] = viewWidth / 2;
                circleX[0] = circleX[1] - d;
                circleX[2] = circleX[1] + d;
                break;
            case 5:
                // Five dots extend two gaps either side of centre: 90, 120, 150, 180 and 210 for a
                // width of 300 and d 30.
                circleX[2] = viewWidth / 2;
                circleX[1] = circleX[2] - d;
                circleX[0] = circleX[1] - d;
                circleX[3] = circleX[2] + d;
                circleX[4] = circleX[3] + d;
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < numbers; i++) {
            // The selected dot is always filled with selectPaint. The other dots are filled or
            // outlined depending on fillColor.
            if (i == index) {
                canvas.drawCircle(circleX[i], circleY, circleR, selectPaint);
            } else {
                if (fillColor) {
                    canvas.drawCircle(circleX[i], circleY, circleR, unselectPaint);
                } else {
                    canvas.drawCircle(circleX[i], circleY, circleR, strokePaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        // The layout is redone only on a size change and only for a positive count. With a count
        // of zero, circleX stays null and onDraw's loop draws nothing.
        if ((viewWidth != w || viewHeight != h) && numbers > 0) {
            viewWidth = w;
            viewHeight = h;
            // The array is allocated only once here; a changed count gets a new array in
            // setNumbers.
            if (circleX == null) circleX = new int[numbers];
            layoutCircles();
            circleY = viewHeight / 2;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            selectColor = bundle.getInt("selectColor");
            unselectColor = bundle.getInt("unselectColor");
            circleR = bundle.getInt("circleR");
            circleY = bundle.getInt("circleY");
            numbers = bundle.getInt("numbers");
            // The positions are restored together with numbers, so the array length and the count
            // stay in step.
            circleX = bundle.getIntArray("circleX");
            fillColor = bundle.getBoolean("fillColor");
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
        bundle.putInt("selectColor", selectColor);
        bundle.putInt("unselectColor", unselectColor);
        bundle.putInt("circleR", circleR);
        bundle.putInt("circleY", circleY);
        bundle.putInt("numbers", numbers);
        bundle.putIntArray("circleX", circleX);
        bundle.putBoolean("fillColor", fillColor);
        return bundle;
    }

    public void setIndex(int index) {
        // The index is clamped to the range 0 to numbers.
        if (index > numbers) {
            this.index = numbers;
        } else if (index < 0) {
            this.index = 0;
        } else this.index = index;
        invalidate();
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
        // Once a width and radius are known, the positions are reallocated and laid out at once.
        // Otherwise requestLayout leaves it to onMeasure.
        if( circleR > 0 && viewWidth > 0 ) {
            circleX = new int[this.numbers];
            layoutCircles();
        } else requestLayout();
        invalidate();
    }
}
