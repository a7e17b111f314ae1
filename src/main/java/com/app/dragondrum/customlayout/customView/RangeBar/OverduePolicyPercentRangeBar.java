/*
 * A horizontal slider that snaps to twenty percentage steps from 5 to 100. It draws a grey track,
 * a coloured part up to a round thumb, and the current value as text above the thumb. onMeasure
 * derives all geometry from the width and forces the height to one sixth of it. onTouchEvent turns
 * drags into an index through updateValue, and onDraw places the thumb from that index. The
 * listener hears the value on each move, each release and each setInitValue, and the index and
 * geometry are carried across recreation in the saved bundle.
 */
package com.app.dragondrum.customlayout.customView.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.util.ArrayList;

public class OverduePolicyPercentRangeBar extends View {
    public static String TAG = "DamagePercentRangeBar";

    /**
     * Pixels per density unit, taken from GlobalState and multiplied into every dp size below.
     */
    private float dp1;

    private Paint inactivePaint;
    private Paint activePaint;
    private Paint thumbPaint;
    private Paint tickPaint;
    private TextPaint textPaint;

    private int viewWidth;
    private int viewHeight;
    private int barEnd;
    private int pinRadius;

    private int barStartX; // The value is the same as margin.
    private int barY;
    private int barWidth;

    private int margin;

    private int tickWordsY;
    private int circleX;
    /**
     * Position in values. It is stored as a float but only ever set to whole numbers, and onDraw
     * maps it to an x coordinate.
     */
    private float index;
    private int maxIndex;
    /**
     * diffX and diffY sum the horizontal and vertical finger travel since ACTION_DOWN, to decide
     * whether a drag belongs to this bar or to its parent.
     */
    private int diffX;
    private int diffY;
    private int tickSize;
    private float lastX;
    private float lastY;
    private boolean pressed;
    private ArrayList<Integer> values = new ArrayList<>();


    //interface
    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    private OnValueChangeListener listener;


    public OverduePolicyPercentRangeBar(Context context) {
        super(context);
        init();
    }

    public OverduePolicyPercentRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dp1 = GlobalState.scaleFactor;
        inactivePaint = new Paint();
        inactivePaint.setColor(0xffC7C7CC);
        inactivePaint.setTextSize(17 * dp1);
        inactivePaint.setStrokeWidth(8 * dp1);
        inactivePaint.setStrokeCap(Cap.ROUND);
        inactivePaint.setAntiAlias(true);
        // A one-pixel grey shadow just above the track lines.
        inactivePaint.setShadowLayer(1, 0, -1, Color.GRAY);
        activePaint = new Paint();
        activePaint.setColor(ActivityCompat.getColor(getContext(), R.color.greeny_blue2));
        activePaint.setTextSize(17 * dp1);
        activePaint.setStrokeWidth(8 * dp1);
        activePaint.setStrokeCap(Cap.ROUND);
        activePaint.setAntiAlias(true);
        activePaint.setShadowLayer(1, 0, -1, Color.GRAY);
        thumbPaint = new Paint();
        //shadow effect need to off hardware acceleration, because of canvas.drawCircle(...etc)
        setLayerType(View.LAYER_TYPE_SOFTWARE, thumbPaint);
        thumbPaint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
        thumbPaint.setAntiAlias(true);
        thumbPaint.setShadowLayer(5, 0, 2, Color.GRAY);

        tickPaint = new Paint();
        tickPaint.setColor(0xffC0BCB9);
        tickPaint.setStrokeWidth(2 * dp1);
        tickPaint.setStrokeCap(Cap.ROUND);
        tickPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(15 * dp1);
        textPaint.setStrokeWidth(6 * dp1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        index = 0;

        //init values
        for (int i = 5; i <= 100; i += 5) {
            values.add(i);
        }
        // With the 20 values this is 19, the number of gaps between ticks that the bar width is
        // divided into.
        maxIndex = values.size() - 1;
    }

    // clamps x to the bar and, while pressed, moves the index to the matching tick
    private void updateValue(int x) {
        if (x < margin) x = margin;
        if (x > barEnd) x = barEnd;
        if (pressed) {
            // Here circleX is an offset from the margin, not a screen position. onDraw recomputes
            // the screen x from index.
            circleX = x - margin;
            // The quotient is rounded to the nearest tick: 200 px past the
            // margin with 28 px ticks gives index 7.
            index = Math.round((float) circleX / tickSize);
            // Needed because tickSize is truncated. For a 400 px view, barWidth is 360 and
            // tickSize 18, so a touch at barEnd gives 360/18 = 20, which is clamped to 19.
            if (index >= values.size()) {
                index = values.size() - 1;
            }
        }

        new StringBuilder("value : ").append(values.get((int) index));
        // The listener fires on every call, even when the index did not change.
        if (null != listener) listener.onValueChanged(values.get((int) index));
    }

    public int getValue() {
        return values.get((int) index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Maps index to screen x. With a 1000 px view, margin is 50 and barWidth 900, so index 7
        // gives 7*900/19+50 = 381.
        circleX = (int) ((float) index * barWidth / maxIndex + margin);
        // The inactive track always spans the full bar, and the active line is drawn over it up to
        // the thumb.
        canvas.drawLine(barStartX, barY, viewWidth - margin, barY, inactivePaint);
        canvas.drawLine(barStartX, barY, circleX, barY, activePaint);

        //draw the the pin shape
        canvas.drawCircle(circleX, barY, pinRadius, thumbPaint);
        // The label sits 5 dp above the top of the thumb, centred on it by the CENTER alignment of
        // textPaint.
        canvas.drawText(values.get((int) index) + "%", circleX, barY - pinRadius - 5 * dp1, textPaint);
        // The two lines are short vertical grips on either side of the thumb's centre, and the
        // right one is slightly longer.
        canvas.drawLine(circleX - pinRadius * 0.2f, barY - pinRadius * 0.3f, circleX - pinRadius * 0.2f, barY + pinRadius * 0.3f, tickPaint);
        canvas.drawLine(circleX + pinRadius * 0.2f, barY - pinRadius * 0.4f, circleX + pinRadius * 0.2f, barY + pinRadius * 0.4f, tickPaint);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        // All geometry is recomputed only when the measured size differs from the last one.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            // The height is forced to one sixth of the width: a 600 px width gives 100 px. h is
            // replaced so the measured dimension uses it.
            viewHeight = viewWidth * 1 / 6;
            h = viewHeight;
            // A margin of one twentieth on each side plus a bar of nine tenths fills the width.
            // For 600 px that is a margin of 30, barWidth 540 and barEnd 570.
            margin = 1 * viewWidth / 20;
            pinRadius = (int) (14 * dp1);
            barWidth = 9 * viewWidth / 10;
            // The bar is placed 1.5 thumb radii above the bottom, which leaves room below for the
            // thumb and its shadow.
            barY = viewHeight - (int) (pinRadius * 1.5f);
            barStartX = margin;
            barEnd = viewWidth - margin;
            // Integer division: 540/19 gives 28, the tick spacing updateValue divides by.
            tickSize = barWidth / maxIndex;
            tickWordsY = viewHeight / 2;

            // The computed height is written into the layout params so the parent allocates it.
            // Only LinearLayout and RelativeLayout params are changed; any other kind keeps its
            // own height.
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                params.height = viewHeight;
                setLayoutParams(params);
            } else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.height = viewHeight;
                setLayoutParams(params);
            }
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // values and maxIndex are not in the bundle; init rebuilds them in the constructor.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            pinRadius = bundle.getInt("PinViewR");
            barStartX = bundle.getInt("mBarX");
            barY = bundle.getInt("mBarY");
            barWidth = bundle.getInt("mBarW");
            barEnd = bundle.getInt("mBarEnd");
            margin = bundle.getInt("vMargin");
            tickWordsY = bundle.getInt("tickWordsY");
            circleX = bundle.getInt("circleX");
            index = bundle.getFloat("index");
            diffX = bundle.getInt("mDiffX");
            diffY = bundle.getInt("mDiffY");
            tickSize = bundle.getInt("tickSize");
            lastX = bundle.getFloat("mLastX");
            lastY = bundle.getFloat("mLastY");
            dp1 = bundle.getFloat("DP1");
            pressed = bundle.getBoolean("pressed");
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
        bundle.putInt("PinViewR", pinRadius);
        bundle.putInt("mBarX", barStartX);
        bundle.putInt("mBarY", barY);
        bundle.putInt("mBarW", barWidth);
        bundle.putInt("mBarEnd", barEnd);
        bundle.putInt("vMargin", margin);
        bundle.putInt("tickWordsY", tickWordsY);
        bundle.putInt("circleX", circleX);
        bundle.putFloat("index", index);
        bundle.putInt("mDiffX", diffX);
        bundle.putInt("mDiffY", diffY);
        bundle.putInt("tickSize", tickSize);
        bundle.putFloat("mLastX", lastX);
        bundle.putFloat("mLastY", lastY);
        bundle.putFloat("DP1", dp1);
        bundle.putBoolean("pressed", pressed);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A disabled bar returns false for every event, leaving the whole gesture to other views.
        if (isEnabled()) {
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press more than 20 dp above the bar line is declined, so the rest of that
                    // gesture does not come here.
                    if (y < barY - dp1 * 20) return false;
                    diffX = 0;
                    diffY = 0;
                    lastX = e.getX();
                    lastY = e.getY();
                    int x = (int) e.getX();
                    if (x < margin) x = margin;
                    if (x > barEnd) x = barEnd;
                    pressed = true;
                    // ACTION_DOWN leaves index unchanged, and onDraw recomputes circleX from
                    // index. The value therefore first changes on the next move or release.
                    circleX = x;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    updateValue((int) e.getX());
                    invalidate();
                    // The parent is first barred from intercepting, and is released again below if
                    // the drag turns out to be mostly vertical.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float currentX = e.getX();
                    float currentY = e.getY();
                    float absoluteDiffX = Math.abs(currentX - lastX);
                    float absoluteDiffY = Math.abs(currentY - lastY);
                    diffX += absoluteDiffX;
                    diffY += absoluteDiffY;
                    lastX = currentX;
                    lastY = currentY;
                    // While horizontal travel is at least the vertical travel the bar keeps the
                    // gesture. Otherwise interception is allowed again and false is returned, so a
                    // scrolling parent can take over.
                    if (diffX >= diffY) {
                        return true;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release position is applied as a final update before the parent may
                    // intercept again.
                    updateValue((int) e.getX());
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    // set default value position
    public void setInitValue(int value) {
        // A value not in the list leaves the index as it was, and the listener below
        // receives the value the bar holds.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == value) {
                index = i;
            }
        }
        if (listener != null) {
            listener.onValueChanged(values.get((int) index));
        }
        invalidate();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
