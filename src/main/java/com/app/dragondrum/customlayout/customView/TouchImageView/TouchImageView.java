package com.app.dragondrum.customlayout.customView.TouchImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers or a double tap and move with one finger while
 * zoomed. Zoom 1 shows the whole image fitted and centred; zoom runs from 1 to MAX_ZOOM. A zoomed
 * image is kept covering the view, and an image smaller than the view stays centred.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float zoom = MIN_ZOOM;
    private int drawableWidth;
    private int drawableHeight;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image goes back to the whole image; otherwise it zooms in fully on the
                // tapped point.
                zoomTo(zoom > MIN_ZOOM ? MIN_ZOOM : MAX_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    /**
     * Sets the zoom, held between 1 and MAX_ZOOM, centred on the middle of the image.
     */
    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        fitImage();
    }

    /**
     * A new image of the same size keeps the zoom and position, so a filtered copy stays where the
     * user moved it; one of another size is shown centred at the current zoom.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets the XML image before this class's fields exist.
        if (scaleDetector == null || drawable == null) return;
        if (drawable.getIntrinsicWidth() != drawableWidth || drawable.getIntrinsicHeight() != drawableHeight) {
            fitImage();
        } else {
            setImageMatrix(matrix);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, a swipe moves the image instead of the pager or list holding this view.
        if (zoom > MIN_ZOOM && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) return;
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
        float fit = Math.min((float) getWidth() / drawableWidth, (float) getHeight() / drawableHeight);
        float scale = fit * zoom;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawableWidth * scale) / 2, (getHeight() - drawableHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float clamped = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target));
        float factor = clamped / zoom;
        zoom = clamped;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    private void keepInView() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = limit(values[Matrix.MTRANS_X], getWidth(), drawableWidth * scale);
        values[Matrix.MTRANS_Y] = limit(values[Matrix.MTRANS_Y], getHeight(), drawableHeight * scale);
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    /**
     * Centres content no larger than the view; otherwise keeps its edges at or beyond the view's.
     */
    private static float limit(float translation, int viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0, translation));
    }
}
