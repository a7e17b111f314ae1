/*
 * Draws a four-position tab strip with a label centred in each quarter of the width, a thin
 * divider along the bottom, a front-coloured bar under the selected quarter, the selected label in
 * the theme accent colour, and optional dots beside labels. onMeasure caches quarter boundaries,
 * label centres and the baseline once per size change, and updateSegment turns status into the
 * bar's start and end from those quarters. A tap picks the quarter under the finger, records the
 * signed distance from the old quarter, and moves the segment to the new one. It then runs a 200
 * ms animator that counts frameIndex down from 5 to 0, so onDraw slides the bar from the old
 * quarter into the new one. The fields are written to a Bundle on instance-state save and read
 * back on restore.
 */
package com.app.dragondrum.customlayout.customView.SelectorStyle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class SelectorStyle5 extends View implements ValueAnimator.AnimatorUpdateListener{

    /**
     * Receives the new index, 0 to 3 from left to right, after a tap moves the selection.
     */
    public interface PositionListener {
        void onPositionChanged(int newPos);
    }

    private Paint backgroundPaint;
    private Paint barPaint;
    private Paint textPaint;

    private Paint accentPaint;
    private Paint dotPaint;

    private int shadowColor;
    private int frontColor;
    private int textColor;

    private float density;

    private float stringSize;
    private int barThickness;
    private int viewHeight;
    private int viewWidth;

    private Rect backgroundRect;

    private int barTop;
    private int dividerTop;
    private int textY;

    private int textL;
    private int textML;
    private int textMR;
    private int textR;

    /**
     * Selected quarter, from 0 at the far left to 3 at the far right. Any other value draws no
     * labels and leaves the bar span unchanged.
     */
    private int status;
    private int frameIndex;

    /**
     * Signed pixel offset from the new segment back to the old one, (old - new) * oneFourth; it is
     * negative when the selection moves right.
     */
    private int distance;

    private String leftString;
    private String middleLeftString;
    private String middleRightString;
    private String rightString;

    private boolean hasLeftDot;
    private boolean hasMiddleLeftDot;
    private boolean hasMiddleRightDot;
    private boolean hasRightDot;

    private boolean animeUpdate;

    private int oneFourth;
    private int twoFourth;
    private int threeFourth;

    /**
     * Horizontal span of the bar for the current status, set only by updateSegment.
     */
    private int lastStart;
    private int lastEnd;

    private PositionListener listener;

    public SelectorStyle5(Context context, AttributeSet attrs){
        super(context, attrs);
        // Attributes are read by position in Styles.Styleables.SelectorStyle5, so the indices must
        // follow that array's order.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.SelectorStyle5, 0, 0);

        try{
            shadowColor = ta.getColor(1, Color.BLACK);
            frontColor = ta.getColor(0, Color.WHITE);
            leftString = ta.getString(3);
            middleLeftString = ta.getString(4);
            middleRightString = ta.getString(5);
            rightString = ta.getString(6);
            // textColor falls back to the shadow colour read above, so this read must stay after
            // shadowColor is set.
            textColor = ta.getColor(2, shadowColor);
            //Get initial status
            status = ta.getInteger(7, 0);
        }
        finally {
            ta.recycle();
        }

        density = GlobalState.scaleFactor;

        initPaints();
    }

    private void initPaints(){
        // Besides building paints, this recomputes stringSize from density and clears animeUpdate,
        // so every call resets both.
        stringSize = density * 15;

        animeUpdate = false;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(shadowColor);
        backgroundPaint.setTextSize(stringSize);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(frontColor);
        barPaint.setTextSize(stringSize);
        barPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(stringSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The accent colour comes from the app's theme colour resource rather than from an
        // attribute.
        accentPaint.setColor(ActivityCompat.getColor(getContext(), R.color.theme));
        accentPaint.setTextSize(stringSize);
        accentPaint.setTextAlign(Paint.Align.CENTER);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.rgb(244, 93, 111));

    }

    /**
     * Maps status to a quarter using the cached boundaries, so it gives zeros before the first
     * measure. The last quarter ends at viewWidth, so rounding leftovers fall inside it; for
     * example, width 402 gives boundaries 100, 201, 301 and a last span of 301 to 402. Any other
     * status leaves the span as it was.
     */
    private void updateSegment(){
        switch(status){
            case 0:
                lastStart = 0;
                lastEnd = oneFourth;
                break;
            case 1:
                lastStart = oneFourth;
                lastEnd = twoFourth;
                break;
            case 2:
                lastStart = twoFourth;
                lastEnd = threeFourth;
                break;
            case 3:
                lastStart = threeFourth;
                lastEnd = viewWidth;
                break;
            default:
                break;
        }
    }

    public int getStatus(){
        return status;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        // The cast happens before the division, so index runs from 5 down to 0 as the value goes
        // from 0 to 100; for example, 47.3 gives 5-2 = 3. The view redraws only when the step
        // changes.
        int index = 5-(int)value/20;
        if(frameIndex != index) {
            frameIndex = index;
            new StringBuilder().append(distance).append(" ").append(frameIndex);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(backgroundRect, backgroundPaint);

        if(animeUpdate){
            // At step 5 the bar is shifted back by the full distance onto the old quarter, and at
            // step 0 it sits on the new one. For example, at width 400 a move from 0 to 2 gives
            // distance -200 and segment 200..300, so step 2 gives -80 and a bar spanning 120..220.
            int constant = frameIndex*distance/5;
            canvas.drawRect(lastStart+constant, barTop, lastEnd+constant, viewHeight, barPaint);
            // Label colours are not animated: the new selection takes the accent colour from the
            // first frame.
            switch (status) {
                case 0:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, accentPaint);
                    break;
                case 1:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, accentPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                case 2:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, accentPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                case 3:
                    canvas.drawText(rightString, textR, textY, accentPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                default:
                    break;
            }
        }
        else{

            switch (status) {
                case 0:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, accentPaint);
                    break;
                case 1:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, accentPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                case 2:
                    canvas.drawText(rightString, textR, textY, textPaint);
                    canvas.drawText(middleRightString, textMR, textY, accentPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                case 3:
                    canvas.drawText(rightString, textR, textY, accentPaint);
                    canvas.drawText(middleRightString, textMR, textY, textPaint);
                    canvas.drawText(middleLeftString, textML, textY, textPaint);
                    canvas.drawText(leftString, textL, textY, textPaint);
                    break;
                default:
                    break;
            }

            canvas.drawRect(lastStart, barTop, lastEnd, viewHeight, barPaint);
        }

        // Each dot sits right of its label. Its centre x is the label centre plus half the label
        // width plus 5 density units. Its centre y is raised from the baseline by minus (ascent +
        // descent) plus 3 density units. Its radius is 4 density units. Dots are drawn last, so
        // they lie above the bar and text.
        if(hasLeftDot){
            float textLWidth = textPaint.measureText(leftString);
            float yOffset = textPaint.ascent()+textPaint.descent();
            canvas.drawCircle(textLWidth/2+textL+5*density, yOffset+textY-3*density, 4*density, dotPaint);
        }
        if(hasRightDot){
            float textRWidth = textPaint.measureText(rightString);
            float yOffset = textPaint.ascent()+textPaint.descent();
            canvas.drawCircle(textRWidth/2+textR+5*density, yOffset+textY-3*density, 4*density, dotPaint);
        }
        if(hasMiddleLeftDot){
            float textMLWidth = textPaint.measureText(middleLeftString);
            float yOffset = textPaint.ascent()+textPaint.descent();
            canvas.drawCircle(textMLWidth/2+textML+5*density, yOffset+textY-3*density, 4*density, dotPaint);
        }
        if(hasMiddleRightDot){
            float textMRWidth = textPaint.measureText(middleRightString);
            float yOffset = textPaint.ascent()+textPaint.descent();
            canvas.drawCircle(textMRWidth/2+textMR+5*density, yOffset+textY-3*density, 4*density, dotPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = widthMeasureSpec;
        int myHeight = heightMeasureSpec;

        myWidth = MeasureSpec.getSize(widthMeasureSpec);
        myHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Layout is recomputed only when the size differs from the cached one; the spec size is
        // used whatever its mode.
        if(viewWidth != myWidth || viewHeight != myHeight){
            viewHeight = myHeight;
            viewWidth = myWidth;

            // The bar is three density units tall and the divider is one, both measured up from
            // the bottom edge; the divider rect spans the full width.
            barThickness = (int) (density*3);
            barTop = viewHeight-barThickness;
            dividerTop = (int)(viewHeight-density);
            backgroundRect = new Rect(0, dividerTop, viewWidth, viewHeight);

            // ascent is negative, so the bottom of the label's descent ends one ascent height
            // above the top of the bar.
            textY = viewHeight-barThickness-(int)backgroundPaint.descent()+(int)backgroundPaint.ascent();

            oneFourth = viewWidth/4;
            twoFourth = viewWidth*2/4;
            threeFourth = viewWidth*3/4;

            // Label centres sit in the middle of each quarter
            textL = viewWidth/8;
            // These are multiples of the rounded eighth. For example, width 400 gives 50, 150, 250
            // and 350; width 410 gives an eighth of 51, so the centres are 153, 255 and 357 rather
            // than exact eighths.
            textML = textL*3;
            textMR = textL*5;
            textR = textL*7;

            // Re-derives the bar span from the new quarters so it matches the resized width.
            updateSegment();
        }
        setMeasuredDimension(myWidth, myHeight);
    }


    @Override
    public void onRestoreInstanceState(Parcelable savedState){
        // A state that is not a Bundle skips field restoration and goes straight to the
        // superclass.
        if(savedState instanceof Bundle){
            Bundle bundle = (Bundle) savedState;
            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            status = bundle.getInt("status");

            shadowColor = bundle.getInt("shadowColor");
            frontColor = bundle.getInt("frontColor");
            textColor = bundle.getInt("textColor");

            barThickness = bundle.getInt("barThickness");

            stringSize = bundle.getInt("StringSize");
            leftString = bundle.getString("leftString");
            middleLeftString = bundle.getString("middleLeftString");
            middleRightString = bundle.getString("middleRightString");
            rightString = bundle.getString("rightString");

            barTop = bundle.getInt("barPosH");
            dividerTop = bundle.getInt("dividerPosH");
            textY = bundle.getInt("textY");

            textL = bundle.getInt("textL");
            textML = bundle.getInt("textML");
            textMR = bundle.getInt("textMR");
            textR = bundle.getInt("textR");

            frameIndex = bundle.getInt("FPS_index");

            oneFourth = bundle.getInt("oneFourth");
            twoFourth = bundle.getInt("twoFourth");
            threeFourth = bundle.getInt("threeFourth");

            distance = bundle.getInt("distance");
            lastStart = bundle.getInt("lastStart");
            lastEnd = bundle.getInt("lastEnd");

            density = bundle.getFloat("DP1");

            animeUpdate = bundle.getBoolean("anime_update");

            // backgroundRect is not stored in the Bundle and is rebuilt from the restored divider
            // position and size.
            backgroundRect = new Rect(0, dividerTop, viewWidth, viewHeight);

            // initPaints runs after the restored fields, so it rebuilds the paints from the
            // restored colours, recomputes stringSize from the restored density, and leaves
            // animeUpdate false, so the first draw after a restore uses the static bar.
            initPaints();
            // The nested superState replaces the Bundle so the superclass receives the state it
            // produced itself.
            savedState = bundle.getParcelable("superState");
        }
        // View requires this super call and rejects states other than AbsSavedState, so it gets
        // the superState saved in the Bundle.
        super.onRestoreInstanceState(savedState);
    }

    @Override
    public Parcelable onSaveInstanceState(){
        Bundle savedState = new Bundle();
        // The superclass state is nested under superState because this Bundle replaces it. Each
        // key here must match the one read in onRestoreInstanceState.
        savedState.putParcelable("superState", super.onSaveInstanceState());

        savedState.putInt("vWidth", viewWidth);
        savedState.putInt("vHeight", viewHeight);

        savedState.putInt("status", status);

        savedState.putInt("shadowColor", shadowColor);
        savedState.putInt("frontColor", frontColor);
        savedState.putInt("textColor", textColor);

        savedState.putInt("barThickness", barThickness);
        savedState.putFloat("StringSize", stringSize);

        savedState.putString("leftString", leftString);
        savedState.putString("middleLeftString", middleLeftString);
        savedState.putString("middleRightString", middleRightString);
        savedState.putString("rightString", rightString);

        savedState.putInt("barPosH", barTop);
        savedState.putInt("dividerPosH", dividerTop);
        savedState.putInt("textY", textY);

        savedState.putInt("textL", textL);
        savedState.putInt("textML", textML);
        savedState.putInt("textMR", textMR);
        savedState.putInt("textR", textR);

        savedState.putInt("FPS_index", frameIndex);

        savedState.putInt("oneFourth", oneFourth);
        savedState.putInt("twoFourth", twoFourth);
        savedState.putInt("threeFourth", threeFourth);

        savedState.putInt("distance", distance);
        savedState.putInt("lastStart", lastStart);
        savedState.putInt("lastEnd", lastEnd);

        savedState.putFloat("DP1", density);

        savedState.putBoolean("anime_update", animeUpdate);

        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        float x = event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                // Picks the quarter under the lift point, floor(x / oneFourth), clamped to 0..3. A
                // release left of the view picks 0 and one past the right edge picks 3; for
                // example, width 400 and x 260 give 2.
                int newPos = (int)Math.floor(x/oneFourth);
                newPos = Math.max(0, Math.min(3, newPos));
                // Lifting over the selected quarter changes nothing and notifies nobody.
                if(status != newPos){
                    // distance must use the old status, so it is computed before status changes.
                    // updateSegment then moves the segment to the target, and the animation
                    // offsets the bar back from there.
                    distance = (status-newPos)*oneFourth;
                    StringBuilder sb = new StringBuilder();
                    sb.append("distance = ").append(distance);
                    status = newPos;

                    updateSegment();

                    // frameIndex 5 makes a draw before the first animator update show the bar
                    // still on the old quarter.
                    frameIndex = 5;
                    animeUpdate = true;
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
                    animator.addUpdateListener(this);
                    animator.setDuration(200);
                    animator.start();

                    invalidate();

                    if(listener != null){
                        listener.onPositionChanged(status);
                    }
                }
                break;
            // A cancelled gesture returns false without changing the selection. Every other action
            // returns true so the view keeps receiving the gesture after ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                eventConsumed = true;
                break;
        }
        return(eventConsumed);
    }

    /**
     * Each dot setter requests a redraw straight away, so the dot appears or disappears on the
     * next frame.
     */
    public void setHasLeftDot(boolean flag){
        hasLeftDot = flag;
        invalidate();
    }
    public void setHasMiddleLeftDot(boolean flag){
        hasMiddleLeftDot = flag;
        invalidate();
    }
    public void setHasMiddleRightDot(boolean flag){
        hasMiddleRightDot = flag;
        invalidate();
    }
    public void setHasRightDot(boolean flag){
        hasRightDot = flag;
        invalidate();
    }


    /**
     * Changes only status, with no redraw and no updateSegment. The bar stays put until a
     * size-changing measure or setStatus re-derives it, while the labels take the new accent on
     * the next draw.
     */
    public void setInitStatus(int newStatus){
        status = newStatus;
    }
    /**
     * No redraw is requested; the new text appears on the next draw.
     */
    public void setLeftString(String newStr){
        leftString = newStr;
    }

    /**
     * Moves the bar straight to the new quarter with no animation, and does not call the listener.
     */
    public void setStatus(int newStatus){
        status = newStatus;
        updateSegment();

        animeUpdate = false;

        invalidate();
    }

    public void setmSS5Listener (PositionListener listener){
        this.listener = listener;
    }
}
