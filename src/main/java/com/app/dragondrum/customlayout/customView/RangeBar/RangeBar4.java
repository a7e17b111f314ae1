/*
 * Draws a two-thumb range slider over a fixed ladder of 28 price steps and reports the chosen
 * minimum and maximum as labels. Thumb positions are stored as float indices into priceValues.
 * onDraw converts them to pixels, while updateFromX turns a dragged x back into an index for
 * whichever thumb ACTION_DOWN selected. setRange places the thumbs from arbitrary prices, using
 * half indices for prices that fall between steps. Touch handling lets the parent take over a
 * mostly vertical drag, and geometry and selection state round-trip through a Bundle.
 */
package com.app.dragondrum.customlayout.customView.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class RangeBar4 extends View {
    /**
     * Price steps by index; the last entry marks the open top end and priceLabels holds its
     * display text at the same index, so both arrays must keep the same length and order.
     */
    private final int[] priceValues = {100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000, 7000, 8000, 9000, 10000, 99999};
    private final String[] priceLabels = {"100", "150", "200", "250", "300", "350", "400", "450", "500", "600", "700", "800", "900", "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "6000", "7000", "8000", "9000", "10000", "10000以上"};

    private Paint gridPaint, selectedPaint, priceBarPaint, thumbPaint, tickPaint;
    private RangeChangedListener rangeListener;

    public static String TAG = "RangeBar4";
    private int barY, barStartX, barWidth, barEndX, viewWidth, margin,
            viewHeight, pinRadius, tickWordsY;
    /**
     * Which thumb the current gesture drags; ACTION_DOWN sets exactly one, and a crossing in
     * updateFromX flips both.
     */
    private boolean leftPressed, rightPressed;
    private float lastX, lastY, dp1;
    private int diffX, diffY;

    /**
     * Pixels per price step, truncated to an int: barWidth 900 gives 33, while onDraw divides by
     * 27 in floating point (33.33).
     */
    private int tickSize;
    private int rightCircleX, leftCircleX;
    /**
     * Float so that setRange can place a thumb halfway between two steps; every array lookup
     * truncates these indices with (int).
     */
    private float rightIndex, leftIndex;
    private int maxPrice, minPrice;

    public RangeBar4(Context context) {
        super(context);
        initPaints();
    }

    public RangeBar4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dp1 = GlobalState.scaleFactor;

        gridPaint = new Paint();
        gridPaint.setColor(0xffc7c7cc);
        gridPaint.setTextSize(15 * dp1);
        gridPaint.setStrokeWidth(5 * dp1);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);

        priceBarPaint = new Paint();
        priceBarPaint.setColor(0xbb111111);
        priceBarPaint.setStrokeWidth(dp1);

        selectedPaint = new Paint();
        selectedPaint.setColor(ActivityCompat.getColor(getContext(), R.color.theme));
        selectedPaint.setTextSize(15 * dp1);
        selectedPaint.setStrokeWidth(6 * dp1);
        selectedPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(ActivityCompat.getColor(getContext(), R.color.white));
        thumbPaint.setAntiAlias(true);


        tickPaint = new Paint();
        tickPaint.setColor(0xffc0bcb9);
        tickPaint.setStrokeWidth(2 * dp1);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setAntiAlias(true);

        // The initial selection spans the whole ladder, from the first step to the last.
        leftIndex = 0;
        rightIndex = 27;
    }

    /**
     * Clamps x to the bar, then converts its offset from margin into a step index for the pressed
     * thumb only. The cap at the last index matters because tickSize is truncated: width 100 gives
     * offset 90 and tickSize 3, which is index 30 before capping.
     */
    private void updateFromX(int x) {
        if (x < margin) {
            x = margin;
        }
        if (x > barEndX) {
            x = barEndX;
        }

        if (leftPressed) {
            leftCircleX = x - margin;
            // The offset is divided as a float, so Math.round picks the nearest tick; an offset
            // of 100 with tickSize 33 gives index 3.
            leftIndex = Math.round((float) leftCircleX / tickSize);
            if (leftIndex >= priceValues.length) {
                leftIndex = priceValues.length - 1;
            }
        }
        if (rightPressed) {
            // 偏移量转刻度索引
            rightCircleX = x - margin;
            rightIndex = Math.round((float) rightCircleX / tickSize);
            if (rightIndex >= priceValues.length) {
                rightIndex = priceValues.length - 1;
            }
        }

        // 坐标交换
        if (leftIndex > rightIndex) {
            // When the dragged thumb passes the other one, the indices swap and the pressed flags
            // flip, so the same finger keeps moving what is now the other thumb: left dragged to
            // 15 past right at 12 leaves left 12 and right 15, with rightPressed set.
            int temp = (int) rightIndex;
            rightIndex = leftIndex;
            leftIndex = temp;
            leftPressed = !leftPressed;
            rightPressed = !rightPressed;
        }

        // Prices come from the truncated indices, so a half index of 13.5 left by setRange reads
        // as priceValues[13].
        maxPrice = priceValues[(int) rightIndex];
        minPrice = priceValues[(int) leftIndex];

        if (rangeListener != null) {
            rangeListener.onRangeChanged(priceLabels[(int) leftIndex], priceLabels[(int) rightIndex]);
        }
    }

    /**
     * Places both thumbs from arbitrary prices and swaps the arguments when they arrive in the
     * wrong order. A price between two steps puts the thumb half a step before the first larger
     * value, so setRange(1200, 120) gives rightIndex 13.5 (between 1000 and 1500) and leftIndex
     * 0.5 (between 100 and 150).
     */
    public final void setRange(int maxP, int minP) {
        if (maxP <= minP) {
            int temp = maxP;
            maxP = minP;
            minP = temp;
        }
        // lChanged tracks whether the index for maxP is still unset and rChanged the one for minP;
        // each is cleared by the first step that equals or exceeds its price.
        boolean lChanged = true;
        boolean rChanged = true;

        for (int i = 0; i < priceValues.length; i++) {
            if (lChanged && priceValues[i] > maxP) {
                rightIndex = i - 0.5f;
                lChanged = false;
            }
            if (lChanged && priceValues[i] == maxP) {
                rightIndex = i;
                lChanged = false;
            }
            if (rChanged && priceValues[i] > minP) {
                // Math.max keeps a price below the first step from producing index -0.5.
                leftIndex = Math.max(0, i - 0.5f);
                rChanged = false;
            }
            if (rChanged && priceValues[i] == minP) {
                leftIndex = i;
                rChanged = false;
            }
        }
        // A price above every step leaves its flag set and pins that thumb to the last index.
        if (lChanged) {
            rightIndex = priceValues.length - 1;
        }
        if (rChanged) {
            leftIndex = priceValues.length - 1;
        }

        // Unlike updateFromX, this stores the exact arguments rather than step values.
        maxPrice = maxP;
        minPrice = minP;
        // The last index shows the open-ended label; any other index shows the raw price, which
        // need not be a step value.
        String leftLabel = leftIndex == priceValues.length - 1 ? "10000以上" : Integer.toString(minP);
        String rightLabel = rightIndex == priceValues.length - 1 ? "10000以上" : Integer.toString(maxP);
        if (rangeListener != null) {
            rangeListener.onRangeChanged(leftLabel, rightLabel);
        }

        invalidate();
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float index times barWidth/27 plus margin: index 3 with barWidth 900 and margin 50 gives
        // x 150, and a half index lands midway between two steps.
        leftCircleX = (int) ((leftIndex * barWidth / 27) + margin);
        rightCircleX = (int) ((rightIndex * barWidth / 27) + margin);

        //灰色填充线
        canvas.drawLine(barStartX, barY, viewWidth - margin, barY, gridPaint);

        canvas.drawLine(leftCircleX, barY, rightCircleX, barY, selectedPaint);

        //画圈圈
        canvas.drawCircle(leftCircleX, barY, pinRadius, thumbPaint);
        canvas.drawCircle(rightCircleX, barY, pinRadius, thumbPaint);

        // Each thumb gets two short vertical grip lines at ±0.2 radius, the outer line reaching
        // 0.3 radius and the inner one 0.4 radius.
        canvas.drawLine(leftCircleX - pinRadius * 0.2f, barY - pinRadius * 0.3f, leftCircleX - pinRadius * 0.2f, barY + pinRadius * 0.3f, tickPaint);
        canvas.drawLine(leftCircleX + pinRadius * 0.2f, barY - pinRadius * 0.4f, leftCircleX + pinRadius * 0.2f, barY + pinRadius * 0.4f, tickPaint);

        canvas.drawLine(rightCircleX - pinRadius * 0.2f, barY - pinRadius * 0.4f, rightCircleX - pinRadius * 0.2f, barY + pinRadius * 0.4f, tickPaint);
        canvas.drawLine(rightCircleX + pinRadius * 0.2f, barY - pinRadius * 0.3f, rightCircleX + pinRadius * 0.2f, barY + pinRadius * 0.3f, tickPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            // Height is always a tenth of the width, whatever the height spec says; width 1000
            // gives margin 50, barWidth 900 and tickSize 33, and barY puts the bar one pin radius
            // above the bottom edge.
            viewHeight = viewWidth * 1 / 10;
            h = viewHeight;
            margin = viewWidth * 1 / 20;
            pinRadius = (int) (13 * dp1);  //圈的大小

            barWidth = w * 9 / 10;

            barY = viewHeight - pinRadius;
            barStartX = margin;
            barEndX = viewWidth - margin;

            tickSize = barWidth / 27;
            tickWordsY = viewHeight / 2;

            // The computed height is written back into LinearLayout or RelativeLayout params so
            // the parent allots the same height.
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
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            pinRadius = bundle.getInt("PinViewR");
            barStartX = bundle.getInt("mBarX");
            barY = bundle.getInt("mBarY");
            barWidth = bundle.getInt("mBarW");
            barEndX = bundle.getInt("mBarEnd");
            margin = bundle.getInt("vMargin");


            tickWordsY = bundle.getInt("tickWordsY");
            leftCircleX = bundle.getInt("left_circleX");
            leftIndex = bundle.getFloat("left_index");
            rightCircleX = bundle.getInt("right_circleX");
            rightIndex = bundle.getFloat("right_index");
            diffX = bundle.getInt("mDiffX");
            diffY = bundle.getInt("mDiffY");

            tickSize = bundle.getInt("tickSize");
            lastX = bundle.getFloat("mLastX");
            lastY = bundle.getFloat("mLastY");
            dp1 = bundle.getFloat("DP1");

            leftPressed = bundle.getBoolean("left_pressed");
            rightPressed = bundle.getBoolean("right_pressed");
            state = bundle.getParcelable("superState");
        }

        // View rejects a Bundle as its own state, so super gets the superState saved in it.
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
        bundle.putInt("mBarEnd", barEndX);
        bundle.putInt("vMargin", margin);

        bundle.putInt("tickWordsY", tickWordsY);
        bundle.putInt("left_circleX", leftCircleX);
        bundle.putFloat("left_index", leftIndex);
        bundle.putInt("right_circleX", rightCircleX);
        bundle.putFloat("right_index", rightIndex);
        bundle.putInt("mDiffX", diffX);
        bundle.putInt("mDiffY", diffY);

        bundle.putInt("tickSize", tickSize);
        bundle.putFloat("mLastX", lastX);
        bundle.putFloat("mLastY", lastY);
        bundle.putFloat("DP1", dp1);

        bundle.putBoolean("left_pressed", leftPressed);
        bundle.putBoolean("right_pressed", rightPressed);

        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the view is disabled or ACTION_DOWN lands too high, and in that case no
        // further events of the gesture arrive.
        boolean ret = false;
        if (isEnabled()) {
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    updateFromX((int) event.getX());
                    invalidate();
                    //解决和父容器滑动冲突
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Horizontal and vertical travel since ACTION_DOWN are summed; once vertical
                    // travel wins, the parent may intercept again. The int fields drop each step's
                    // fraction.
                    float x = event.getX();
                    float y1 = event.getY();
                    float lastOffsetX = Math.abs(x - lastX);
                    float lastOffsetY = Math.abs(y1 - lastY);
                    diffX += lastOffsetX;
                    diffY += lastOffsetY;
                    lastX = x;
                    lastY = y1;
                    if (diffX < diffY) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Touches more than 20*dp1 above the bar line are ignored; y grows downward.
                    if (y < barY - 20 * dp1) {
                        break;
                    }
                    diffX = 0;
                    diffY = 0;
                    lastX = event.getX();
                    lastY = event.getY();

                    // Pick the pin nearest to the touch.
                    int x1 = (int) event.getX();
                    if (x1 < margin) {
                        x1 = margin;
                    }
                    if (x1 > barEndX) {
                        x1 = barEndX;
                    }

                    // Ties go to the left thumb, so when both thumbs sit on the same spot the left
                    // one is grabbed first; if the drag then crosses, updateFromX hands over to
                    // the right thumb.
                    if (Math.abs(x1 - leftCircleX) <= Math.abs(x1 - rightCircleX)) {
                        leftPressed = true;
                        rightPressed = false;
                        leftCircleX = x1;
                    } else {
                        leftPressed = false;
                        rightPressed = true;
                        rightCircleX = x1;
                    }
                    // onDraw recomputes both x positions from the indices, so the grabbed thumb
                    // does not visibly move until a MOVE or UP runs updateFromX.
                    invalidate();
                    ret = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The final x sets the index and reports the range even without any MOVE, so a
                    // tap moves the nearer thumb to the tapped step.
                    updateFromX((int) event.getX());
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return ret;
    }

    public void setOnValueChangeListener(RangeChangedListener pListener) {
        rangeListener = pListener;
    }

    public interface RangeChangedListener {
        void onRangeChanged(String minPrice, String maxPrice);
    }
}
