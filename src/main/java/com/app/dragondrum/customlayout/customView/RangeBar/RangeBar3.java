/*
 * Draws a single-thumb horizontal slider whose progress runs from 0 to 100, with a highlighted
 * segment stretching from the bar's centre to the thumb. onMeasure derives all geometry from the
 * view width. onDraw turns progress into a thumb position, and onTouchEvent turns a touch x back
 * into progress, notifying the ProgressChangedListener on each change. Touch handling also decides
 * whether the parent may keep intercepting a drag, depending on whether it has been mostly
 * horizontal or mostly vertical. Geometry, progress and drag bookkeeping round-trip through a
 * Bundle so the view survives recreation.
 */
package com.app.dragondrum.customlayout.customView.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class RangeBar3 extends View {
    private Paint barPaint, tickPaint, progressPaint, thumbPaint;
    private int barY, barStartX, barEndX, viewWidth, margin, viewHeight,
            pinRadius;
    /**
     * barWidth is the span from margin to the bar end, and tickSize is the pixel width of one
     * progress unit, so a 1000 px wide view gives barWidth 900 and tickSize 9.
     */
    private float barWidth, tickSize, lineMiddleX,
            circleX, progress, lastX, lastY, dp1;
    /**
     * Accumulated absolute horizontal and vertical travel since ACTION_DOWN, compared to decide
     * whether the drag belongs to this view or to the parent.
     */
    private int diffX, diffY;

    private ProgressChangedListener progressListener;

    public RangeBar3(Context context) {
        super(context);
        initPaints();
    }

    public RangeBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Builds the paints with sizes scaled by GlobalState.scaleFactor and starts progress at 50,
     * which onDraw places at the centre of the bar.
     */
    private void initPaints() {
        dp1 = GlobalState.scaleFactor;

        barPaint = new Paint();
        barPaint.setColor(Color.WHITE);
        barPaint.setTextSize(15 * dp1);
        barPaint.setStrokeWidth(5 * dp1);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(15 * dp1);

        progressPaint = new Paint();
        progressPaint.setColor(0xffffaa73);
        progressPaint.setTextSize(15 * dp1);
        progressPaint.setStrokeWidth(5 * dp1);
        progressPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setAntiAlias(true);

        progress = 50;
        if (progressListener != null) {
            progressListener.onProgressChanged((int) progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Maps progress back to pixels: with barWidth 900 and margin 50, progress 50 puts the
        // thumb at 500, exactly lineMiddleX, so the highlighted segment has zero length at the
        // default.
        circleX = (progress * barWidth / 100) + margin;

        // Draw the bar.
        barPaint.setTextSize(15 * dp1);
        barPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(barStartX, barY, viewWidth - margin, barY, barPaint);

        // The highlight runs from the centre to the thumb, so it extends left for progress below
        // 50 and right for progress above it.
        canvas.drawLine(lineMiddleX, barY, circleX, barY, progressPaint);
        // A 2 px horizontal segment drawn with a 15*dp1 stroke and the default butt cap renders as
        // a short vertical mark at the centre.
        canvas.drawLine(lineMiddleX - 1, barY, lineMiddleX + 1, barY, tickPaint);

        // Draw the thumb.
        canvas.drawCircle(circleX, barY, pinRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the measured dimensions from the parent.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Initialize the sizes of various attributes (if the dimension has changed).
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            // Height is always a tenth of the width, whatever the height spec says; width 1000
            // gives height 100, margin 50, barY 50 and barEndX 950.
            viewHeight = viewWidth / 10;
            h = viewHeight;
            margin = viewWidth / 20;
            pinRadius = (int) (10 * dp1);

            // The integer product and division run before the float assignment, so barWidth is
            // truncated to whole pixels.
            barWidth = w * 9 / 10;
            barY = viewHeight / 2;
            barStartX = margin;
            barEndX = viewWidth - margin;
            lineMiddleX = barStartX + (barEndX - barStartX) / 2.0f;
            tickSize = barWidth / 100;

            // The computed height is written back into LinearLayout or RelativeLayout params so
            // the parent allots the same height; params of other parent types are left unchanged.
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

        // Set the measured dimensions taking into consideration the entire width and calculated height.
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
            barWidth = bundle.getFloat("mBarW");
            barEndX = bundle.getInt("mBarEnd");
            margin = bundle.getInt("vMargin");

            circleX = bundle.getFloat("circleX");
            lineMiddleX = bundle.getFloat("mLineMiddlePointX");

            progress = bundle.getFloat("Progress");
            diffX = bundle.getInt("mDiffX");
            diffY = bundle.getInt("mDiffY");
            tickSize = bundle.getFloat("tickSize");
            lastX = bundle.getFloat("mLastX");
            lastY = bundle.getFloat("mLastY");
            dp1 = bundle.getFloat("DP1");
            state = bundle.getParcelable("superState");
        }

        // super gets the saved superState rather than the Bundle, because View rejects a state that
        // is not its own saved-state type.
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
        bundle.putFloat("mBarW", barWidth);
        bundle.putInt("mBarEnd", barEndX);
        bundle.putInt("vMargin", margin);

        bundle.putFloat("circleX", circleX);
        bundle.putFloat("mLineMiddlePointX", lineMiddleX);

        bundle.putFloat("Progress", progress);
        bundle.putInt("mDiffX", diffX);
        bundle.putInt("mDiffY", diffY);
        bundle.putFloat("tickSize", tickSize);
        bundle.putFloat("mLastX", lastX);
        bundle.putFloat("mLastY", lastY);
        bundle.putFloat("DP1", dp1);

        return bundle;
    }

    /**
     * Keeps a touch x within margin and barEndX so the progress derived from it stays on the bar.
     */
    private float clampToBar(int x) {
        float newX = x;
        if (newX < margin) {
            newX = margin;
        }
        if (newX > barEndX) {
            newX = barEndX;
        }
        return newX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the view is disabled or ACTION_DOWN lands too high; the view then does
        // not claim the gesture and receives no further events from it.
        boolean ret = false;

        if (isEnabled()) {
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //按住拖动
                    circleX = clampToBar((int) event.getX());
                    // Offset in ticks rounded to the nearest whole number: a touch at x 725 with
                    // margin 50 and tickSize 9 gives 675 / 9 = 75.
                    progress = Math.round((circleX - margin) / tickSize);
                    if (progressListener != null) {
                        progressListener.onProgressChanged((int) progress);
                    }
                    invalidate();
                    //解决和父容器滑动冲突
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float x = event.getX();
                    float y1 = event.getY();
                    float lastOffsetX = Math.abs(x - lastX);
                    float lastOffsetY = Math.abs(y1 - lastY);
                    // The float offsets are added to int fields, so the compound assignment drops
                    // each step's fraction.
                    diffX += lastOffsetX;
                    diffY += lastOffsetY;
                    lastX = x;
                    lastY = y1;
                    // Once vertical travel outweighs horizontal travel, the parent is allowed to
                    // intercept again, for example to scroll a containing list.
                    if (diffX < diffY) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Touches more than 20*dp1 above the bar line are ignored; y grows downward,
                    // so a smaller y is higher.
                    if (y < barY - 20 * dp1) {
                        break;
                    }
                    // A new gesture resets the travel sums and the reference point that the MOVE
                    // deltas are measured from.
                    diffX = 0;
                    diffY = 0;
                    lastX = event.getX();
                    lastY = event.getY();
                    circleX = clampToBar((int) event.getX());
                    progress = Math.round((circleX - margin) / tickSize);
                    if (progressListener != null) {
                        progressListener.onProgressChanged((int) progress);
                    }
                    invalidate();
                    ret = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //结束拖动
                    circleX = clampToBar((int) event.getX());
                    progress = Math.round((circleX - margin) / tickSize);
                    if (progressListener != null) {
                        progressListener.onProgressChanged((int) progress);
                    }
                    // Snaps the thumb onto the rounded progress, so it rests exactly on a tick
                    // when the finger lifts.
                    circleX = progress * (barWidth / 100) + margin;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return ret;
    }

    /**
     * Redraws and notifies only when the value differs, so setting the same progress again fires
     * no callback; the value is stored as given, without clamping.
     */
    public void setProgress(int p) {
        if (progress != p) {
            progress = p;
            invalidate();
            if (progressListener != null) {
                progressListener.onProgressChanged((int) progress);
            }
        }
    }

    public void setProgressChangedListener(ProgressChangedListener pListener) {
        progressListener = pListener;
    }

    public interface ProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
