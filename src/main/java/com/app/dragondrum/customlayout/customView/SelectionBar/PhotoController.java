/*
 * Draws a strip along the bottom edge with camera and photo icons and a text label, and maps taps
 * to four equal quarters of the width. onMeasure scales the icons and builds the paints, which
 * onDraw depends on. A touch that ends in quarters 0 to 2 goes to the listener as a segment code.
 * Quarter 3 flips the select-mode flag, clears the checked count and reports the new mode.
 * setAmtOfCheckedPhoto picks the label shown outside select mode, and resetMode returns to select
 * mode.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class PhotoController extends View {
    /**
     * checkedPhotoCount comes from setAmtOfCheckedPhoto and is set to 0 on each mode toggle.
     */
    private int viewWidth, viewHeight, iconSize, checkedPhotoCount = 0;
    private int[] iconX = new int[3];
    private int iconY, segmentWidth, cancelY;

    private Bitmap cameraIcon, photosIcon, deleteIcon, otherIcon;
    private Paint labelPaint, cancelPaint;

    /**
     * Starts true; each tap ending in the last quarter flips it.
     */
    private boolean selectMode_ = true;

    private PhotoSelectionListener surfaceChangeListener;

    private float density = GlobalState.scaleFactor;

    public PhotoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same decode-and-scale step as the bottom bar: the source is recycled only when scaling
     * produced a new bitmap.
     */
    private Bitmap loadScaledBitmap(int drawableResId, int scaleSize) {
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), drawableResId );
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, false);
        if (bitmap != scaled) {
            bitmap.recycle();
        }

        return scaled;
    }

    public void setOnSurfaceChange(PhotoSelectionListener listener) {
        this.surfaceChangeListener = listener;
    }

    /**
     * Returns to select mode and redraws, without calling onModeChanged or clearing
     * checkedPhotoCount.
     */
    public final void resetMode() {
        this.selectMode_ = true;
        invalidate();
    }

    public interface PhotoSelectionListener {
        void onSegmentSelected(int code);
        void onModeChanged(boolean mode);
    }

    /**
     * Uses the bitmaps and paints made in onMeasure. The label is drawn with its left edge at
     * iconX[2], since the paints keep default left alignment. Outside select mode it shows the
     * delete text when photos are checked, otherwise the cancel string.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(cameraIcon, iconX[0], iconY, null);
        canvas.drawBitmap(photosIcon, iconX[1], iconY, null);
        if (selectMode_) {
            canvas.drawText("選取", iconX[2], cancelY, labelPaint);
        }else {
            if (checkedPhotoCount > 0)
                canvas.drawText("刪除", iconX[2], cancelY, labelPaint);
            else
                canvas.drawText(this.getResources().getString(R.string.cancel), iconX[2], cancelY, cancelPaint);
        }
    }

    /**
     * Recomputes when the size changes or the camera icon has not been made yet, but never for a
     * zero size, where iconSize 0 would make createScaledBitmap throw. Example, 1200 by 300 with
     * density 2: segmentWidth 300, iconSize 100, iconY 180, cancelY 240 and iconX 120, 360 and
     * 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if ( ( viewWidth != w || viewHeight != h || cameraIcon == null ) && ( w > 0 && h > 0) ) {
            viewWidth = w;
            viewHeight = h;

            segmentWidth = viewWidth / 4;

            iconSize = w / 12;
            iconY = viewHeight - iconSize - (int)(10 * density);
            cancelY = viewHeight - iconSize / 2 - (int)(5 * density);

            iconX[0] = w / 10;
            iconX[1] = w * 3 / 10;
            iconX[2] = w * 9 /10;

            if ( cameraIcon == null )
                cameraIcon = loadScaledBitmap( R.drawable.icon_upload_camera, iconSize);

            if ( photosIcon == null )
                photosIcon = loadScaledBitmap( R.drawable.icon_upload_photos, iconSize );

            if ( deleteIcon == null )
                deleteIcon = loadScaledBitmap( R.drawable.icon_upload_delete, iconSize );

            if ( otherIcon == null )
                otherIcon = loadScaledBitmap( R.drawable.icon_upload_other, iconSize );

            if (labelPaint == null) {
                labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                labelPaint.setColor( ContextCompat.getColor(getContext(),R.color.white) );
                labelPaint.setTextSize(iconSize / 2);
            }

            if (cancelPaint == null) {
                cancelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                cancelPaint.setColor( ContextCompat.getColor(getContext(),R.color.white) );
                cancelPaint.setTextSize( iconSize / 2 );
            }
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Reads back the fields written on save and passes the nested superState to View. Bitmaps and
     * paints are not stored; onMeasure rebuilds them whenever cameraIcon is null.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle inState = (Bundle) state;
            viewWidth = inState.getInt("vWidth");
            viewHeight = inState.getInt("vHeight");
            selectMode_ = inState.getBoolean("mode");

            iconSize = inState.getInt("iconS");

            iconX = inState.getIntArray("iconX");
            iconY = inState.getInt("iconY");

            segmentWidth = inState.getInt("segmentX");

            cancelY = inState.getInt("CancelY");

            density = inState.getFloat("DP1");
            state = inState.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Keys must match those read in onRestoreInstanceState.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle outState = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        outState.putParcelable("superState", superState);

        outState.putInt("vWidth",viewWidth);
        outState.putInt("vHeight", viewHeight);
        outState.putBoolean("mode", selectMode_);

        outState.putInt("iconS", iconSize);

        outState.putIntArray("iconX", iconX);
        outState.putInt("iconY", iconY);

        outState.putInt("segmentX", segmentWidth);

        outState.putInt("CancelY", cancelY);

        outState.putFloat("DP1", density);

        return outState;
    }

    /**
     * A down event is claimed only at or below iconY; returning false elsewhere lets the touch
     * reach views underneath, and a view that declines the down normally gets no more events from
     * that gesture. On up, the quarter is x / segmentWidth: width 1200 and x 1100 give 3, a mode
     * toggle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ( event.getY() >= iconY)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                int code = (int)(event.getX() / segmentWidth);
                switch (code) {
                    case 0:
                    case 1:
                    case 2:
                        surfaceChangeListener.onSegmentSelected(code);
                        break;
                    case 3:
                        // Toggles the mode, clears the count, notifies the listener, then redraws
                        // so the label matches the new mode.
                        selectMode_ = !selectMode_;
                        checkedPhotoCount = 0;
                        surfaceChangeListener.onModeChanged(selectMode_);

                        invalidate();

                        break;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Affects only the label outside select mode: above zero it shows the delete text instead of
     * cancel.
     */
    public void setAmtOfCheckedPhoto(int checkedPhotoCount) {
        this.checkedPhotoCount = checkedPhotoCount;
        invalidate();
    }
}
