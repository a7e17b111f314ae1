/*
 * Draws a two-option toggle: a shadow-coloured bar along the bottom edge, a front-coloured bar
 * covering the selected half, one label centred in each half, and optional icons beside the
 * labels. Colours, labels, initial status and icon resources come from styled attributes read by
 * index in the constructor. onMeasure derives the pixel positions once per size change, and onDraw
 * reads those cached fields. A tap toggles status through setStatus, which runs a 200 ms
 * ValueAnimator whose updates step frameIndex from 0 to 5 so onDraw can slide the bar between
 * halves. Layout values, colours and strings go into a Bundle in onSaveInstanceState and are read
 * back under the same keys in onRestoreInstanceState.
 */
package com.app.dragondrum.customlayout.customView.SelectorStyle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class SelectorStyle1 extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Receives the value of status after a tap toggles it; true puts the bar and the
     * front-coloured label on the left half.
     */
    public interface StatusListener {
        void onStatusChanged(boolean newStatus);
    }

    private Paint shadowPaint;
    private Paint frontPaint;
    private Paint textPaint;

    private int shadowColor;
    private int frontColor;
    private int textColor;

    private float density;

    private float stringSize;
    private int barThickness;
    private int viewHeight;
    private int viewWidth;

    private Rect barRect;

    private int barTop;
    private int textY;

    private int textL;
    private int textR;

    private String leftString;
    private String rightString;

    /**
     * True places the front bar and front-coloured text on the left half, false on the right half.
     */
    private boolean status;
    private boolean shadow;

    private boolean useIcon;

    private Bitmap selectLeftIcon;
    private Bitmap selectRightIcon;
    private Bitmap unselectLeftIcon;
    private Bitmap unselectRightIcon;

    private int selectLeftResId;
    private int selectRightResId;
    private int unselectLeftResId;
    private int unselectRightResId;

    private int iconSize;
    private int iconL;
    private int iconR;
    private int iconY;

    /**
     * Animation step from 0 to 5; onDraw shifts the bar by frameIndex fifths of half the width.
     */
    private int frameIndex;

    /**
     * Chooses between the frameIndex-driven bar in onDraw and the fixed half. setStatus sets it
     * and setStatusAnimation clears it. It stays true after an animation ends, and the final step
     * 5 draws the same position as the fixed branch.
     */
    private boolean animeUpdate;

    private StatusListener listener;

    public SelectorStyle1(Context context, AttributeSet attrs){
        super(context, attrs);
        // Attributes are read by position in Styles.Styleables.SelectorStyle1, so the indices
        // below must follow that array's order.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.SelectorStyle1, 0, 0);

        try{
            shadowColor = ta.getColor(1, Color.BLACK);
            frontColor = ta.getColor(0, Color.WHITE);
            leftString = ta.getString(3);
            rightString = ta.getString(4);
            // textColor falls back to the shadow colour read above, so this read must stay after
            // shadowColor is set.
            textColor = ta.getColor(2, shadowColor);
            status = ta.getBoolean(6, true);
            shadow = ta.getBoolean(5, true);
            useIcon = ta.getBoolean(7, false);

            selectLeftResId = ta.getResourceId(8, 0);
            selectRightResId = ta.getResourceId(9, 0);
            unselectLeftResId = ta.getResourceId(10, 0);
            unselectRightResId = ta.getResourceId(11, 0);

        }
        finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            ta.recycle();
        }

        density = GlobalState.scaleFactor;
        // Text size is 15 scaled by the app-wide factor; for example, a factor of 2 gives 30 px
        // text for all three paints.
        stringSize = density * 15;

        animeUpdate = false;

        initPaints();
    }

    /**
     * Decodes the resource at full size and scales it to a size-by-size square without filtering.
     * createScaledBitmap can return the same object when no scaling is needed, so the source is
     * recycled only when a new bitmap was made.
     */
    private Bitmap loadScaledBitmap(int resId, int size){
        Bitmap temp = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap sc = Bitmap.createScaledBitmap(temp, size, size, false);
        if(temp != sc){
            temp.recycle();
        }
        return sc;
    }

    private void initPaints(){
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setTextSize(stringSize);
        shadowPaint.setTextAlign(Paint.Align.CENTER);

        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setColor(frontColor);
        frontPaint.setTextSize(stringSize);
        frontPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(stringSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Fills only the icon fields that are still null, so a bitmap already held keeps the size it
     * was first scaled to. iconSize must be set before the first call.
     */
    private void loadIcons(){
        if(selectLeftIcon == null){
            selectLeftIcon = loadScaledBitmap(selectLeftResId, iconSize);
        }
        if(selectRightIcon == null){
            selectRightIcon = loadScaledBitmap(selectRightResId, iconSize);
        }
        if(unselectLeftIcon == null){
            unselectLeftIcon = loadScaledBitmap(unselectLeftResId, iconSize);
        }
        if(unselectRightIcon == null){
            unselectRightIcon = loadScaledBitmap(unselectRightResId, iconSize);
        }
    }

    public boolean getStatus(){
        return status;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        // The cast happens before the division, so values 0 to 100 become steps 0 to 5; for
        // example, 47.3 becomes 47 and then 2. The view redraws only when the step changes.
        int index = (int)value/20;
        if(frameIndex != index) {
            frameIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int half = viewWidth/2;
        if(shadow){
            canvas.drawRect(barRect, shadowPaint);
        }
        if(animeUpdate) {
            // constant grows from 0 to half as frameIndex goes from 0 to 5. For example, width 400
            // and frameIndex 3 give 3*200/5 = 120, so with status true the bar spans 80 to 280 as
            // it slides from the right half toward the left.
            int constant = frameIndex * half / 5;
            if(status){
                canvas.drawText(rightString, textR, textY, textPaint);
                canvas.drawText(leftString, textL, textY, frontPaint);
                canvas.drawRect(half-constant, barTop, viewWidth-constant, viewHeight, frontPaint);
            }
            else{
                canvas.drawText(rightString, textR, textY, frontPaint);
                canvas.drawText(leftString, textL, textY, textPaint);
                // With status false the bar starts over the left half at step 0 and reaches the
                // right half at step 5.
                canvas.drawRect(0+constant, barTop, half+constant, viewHeight, frontPaint);
            }
        }
        else {
            if (status) {
                canvas.drawText(rightString, textR, textY, textPaint);
                canvas.drawText(leftString, textL, textY, frontPaint);
                canvas.drawRect(0, barTop, half, viewHeight, frontPaint);
            } else {
                canvas.drawText(rightString, textR, textY, frontPaint);
                canvas.drawRect(half, barTop, viewWidth, viewHeight, frontPaint);
                canvas.drawText(leftString, textL, textY, textPaint);
            }
        }
        // Icons are drawn with no Paint at the positions onMeasure computed. The selected bitmap
        // goes beside the selected label and the unselected bitmap beside the other.
        if(useIcon){
            if(status){
                canvas.drawBitmap(selectLeftIcon, iconL, iconY, null);
                canvas.drawBitmap(unselectRightIcon, iconR, iconY, null);
            }
            else{
                canvas.drawBitmap(selectRightIcon, iconR, iconY, null);
                canvas.drawBitmap(unselectLeftIcon, iconL, iconY, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = widthMeasureSpec;
        int myHeight = heightMeasureSpec;

        // The spec size is used whatever its mode, so the view takes exactly the size its parent
        // offers.
        myWidth = MeasureSpec.getSize(widthMeasureSpec);
        myHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Layout is recomputed only when the size differs from the cached one, so repeated measure
        // passes at the same size keep every derived value and the loaded icons.
        if(viewWidth != myWidth || viewHeight != myHeight){
            viewHeight = myHeight;
            viewWidth = myWidth;

            // The bar is 3 dp converted through the display metrics; for example, 6 px at a
            // density of 2.
            barThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            barTop = viewHeight-barThickness;
            barRect = new Rect(0, barTop, viewWidth, viewHeight);

            // ascent is negative, so the bottom of the text's descent ends one ascent height above
            // the top of the bar.
            textY = viewHeight-barThickness-(int)shadowPaint.descent()+(int)shadowPaint.ascent();

            // Label centres sit at one quarter and three quarters of the width; with CENTER
            // alignment, drawText centres each label on these x values.
            textR = viewWidth*3/4;
            textL = viewWidth/4;

            if(useIcon){
                // Icons sit left of each label, sized to the text height
                iconSize = (int) -textPaint.ascent();
                // The icon's right edge ends half an icon before the label starts. For example,
                // textL 100, label width 60 and iconSize 20 give 100-30-20-10 = 40, so the icon
                // spans 40 to 60 and the label starts at 70.
                iconL = textL-(int) textPaint.measureText(leftString)/2-iconSize;
                iconL -= iconSize/2;
                iconR = textR-(int) textPaint.measureText(rightString)/2-iconSize;
                iconR -= iconSize/2;
                // The top of the icon is one icon height above the baseline, so its bottom rests
                // on the baseline.
                iconY = textY - iconSize;

                loadIcons();
            }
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

            status = bundle.getBoolean("status");
            useIcon = bundle.getBoolean("use_icon");

            shadowColor = bundle.getInt("shadowColor");
            frontColor = bundle.getInt("frontColor");
            textColor = bundle.getInt("textColor");

            selectLeftResId = bundle.getInt("select_L_src");
            selectRightResId = bundle.getInt("select_R_src");
            unselectLeftResId = bundle.getInt("unselect_L_src");
            unselectRightResId = bundle.getInt("unselect_R_src");

            iconSize = bundle.getInt("iconS", 1);
            iconL = bundle.getInt("iconL");
            iconR = bundle.getInt("iconR");
            iconY = bundle.getInt("iconY");

            barThickness = bundle.getInt("barThickness");
            stringSize = bundle.getFloat("StringSize");
            shadow = bundle.getBoolean("shadow");
            leftString = bundle.getString("leftString");
            rightString = bundle.getString("rightString");

            barTop = bundle.getInt("barPosH");
            textY = bundle.getInt("textY");

            textL = bundle.getInt("textL");
            textR = bundle.getInt("textR");

            frameIndex = bundle.getInt("FPS_index");
            animeUpdate = bundle.getBoolean("anime_update");
            density = bundle.getFloat("DP1");

            // Paints are rebuilt from the restored colours and text size, and barRect from the
            // restored bounds, because none of them is stored in the Bundle.
            initPaints();
            barRect = new Rect(0, barTop, viewWidth, viewHeight);
            if(useIcon){
                // Icon geometry is recomputed from the restored text positions, which overwrites
                // the saved icon values. loadIcons then decodes any bitmaps not yet held.
                iconSize = (int) -textPaint.ascent();
                iconL = textL-(int) textPaint.measureText(leftString)/2-iconSize;
                iconL -= iconSize/2;
                iconR = textR-(int) textPaint.measureText(rightString)/2-iconSize;
                iconR -= iconSize/2;
                iconY = textY - iconSize;

                loadIcons();
            }
            // The nested superState replaces the Bundle so the superclass receives the state it
            // produced itself.
            savedState = bundle.getParcelable("superState");
        }
        // View requires this super call or the state dispatch throws. It rejects states that
        // aren't AbsSavedState, so it gets the superState saved in the Bundle.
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

        savedState.putBoolean("status", status);
        savedState.putBoolean("use_icon", useIcon);

        savedState.putInt("shadowColor", shadowColor);
        savedState.putInt("frontColor", frontColor);
        savedState.putInt("textColor", textColor);

        savedState.putInt("select_L_src", selectLeftResId);
        savedState.putInt("select_R_src", selectRightResId);
        savedState.putInt("unselect_L_src", unselectLeftResId);
        savedState.putInt("unselect_R_src", unselectRightResId);

        savedState.putInt("iconS", iconSize);
        savedState.putInt("iconL", iconL);
        savedState.putInt("iconR", iconR);
        savedState.putInt("iconY", iconY);

        savedState.putInt("barThickness", barThickness);
        savedState.putFloat("StringSize", stringSize);
        savedState.putBoolean("shadow", shadow);
        savedState.putString("leftString", leftString);
        savedState.putString("rightString", rightString);

        savedState.putInt("barPosH", barTop);
        savedState.putInt("textY", textY);

        savedState.putInt("textL", textL);
        savedState.putInt("textR", textR);

        savedState.putInt("FPS_index", frameIndex);
        savedState.putBoolean("anime_update", animeUpdate);
        savedState.putFloat("DP1", density);

        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action except ACTION_UP keeps the view receiving the gesture
        // after ACTION_DOWN. ACTION_UP toggles the status wherever the finger lifts and then
        // returns false.
        boolean eventConsumed = false;
        event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                setStatus(!status);
                if(listener != null){
                    // The listener is called after setStatus, so it receives the new value while
                    // the animation is starting.
                    listener.onStatusChanged(status);
                }
                break;
            default:
                eventConsumed = true;
        }
        return(eventConsumed);
    }

    /**
     * Sets status with no animation and no redraw request; the change appears on the next draw.
     */
    public void setInitStatus(boolean newStatus){
        status = newStatus;
    }
    public void setRightString(String newStr){
        rightString = newStr;
    }


    /**
     * Presets frameIndex to 5 so that a draw before the first animator update already shows the
     * bar on the new side. Each call starts a new 200 ms animator with this view as its listener.
     * The listener is not called here; only onTouchEvent calls it.
     */
    public void setStatus(boolean newStatus){
        status = newStatus;
        frameIndex = 5;
        animeUpdate = true;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.addUpdateListener(this);
        animator.setDuration(200);
        animator.start();

        invalidate();
    }
    /**
     * Switches onDraw to the fixed-half branch, so the bar jumps to the new side with no
     * animation.
     */
    public void setStatusAnimation(boolean newStatus){
        status = newStatus;
        animeUpdate = false;

        invalidate();
    }

    public void setmSS1Listener (StatusListener listener){
        this.listener = listener;
    }
}
