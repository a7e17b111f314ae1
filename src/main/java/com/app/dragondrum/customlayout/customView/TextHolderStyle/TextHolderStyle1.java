/*
 * Draws a rounded rectangle over the whole view, either as a filled shape or as an outline, with a
 * square bitmap icon at the left, centred vertically. The constructor reads the style attributes
 * and then builds the paint. onMeasure recomputes the rectangle and icon geometry whenever the
 * size changes and clears the cached icon. onDraw then decodes and scales the icon again whenever
 * the cache is empty. Saved state keeps the sizes, style and icon geometry in a Bundle, with the
 * parent's state stored under "superState".
 */
package com.app.dragondrum.customlayout.customView.TextHolderStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.lang.ref.WeakReference;

public class TextHolderStyle1 extends View {
    /**
     * Held weakly so the scaled bitmap can be reclaimed; onDraw decodes it again whenever get()
     * returns null.
     */
    private WeakReference<Bitmap> cachedIcon;
    private float strokeWidth;
    private Paint paint;
    private RectF bounds;
    private int iconX, iconY, iconSize;
    private int viewWidth, viewHeight;
    private float cornerRadius;
    private boolean fill;
    private int fillColor;
    private int iconRes;
    public TextHolderStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the Styles.Styleables.TextHolderStyle1 array, so the
        // indices below must match that array's order.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.TextHolderStyle1, 0, 0);
        try {
            iconRes = a.getResourceId(0, R.drawable.splash_logo);
            fill = a.getBoolean(1, false);
            fillColor = a.getColor(2, Color.WHITE);
            cornerRadius = a.getDimension(3, 0f);
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the reads throws.
            a.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        // The stroke is 2 units scaled by GlobalState.scaleFactor, so a factor of 3 gives a
        // 6-pixel outline.
        strokeWidth = 2 * GlobalState.scaleFactor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(fillColor);
        // A new Paint fills by default, so only the outline case needs a style change.
        if (!fill)
            paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds is only set in onMeasure, so drawing relies on a measure pass having run first.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        if (cachedIcon == null || cachedIcon.get() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
            // createScaledBitmap can hand back the source bitmap when the size already matches, so
            // the source is recycled only when a separate scaled copy was made.
            cachedIcon = new WeakReference(Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false));
            if (bitmap != cachedIcon.get()) {
                bitmap.recycle();
            }
        }
        try {
            canvas.drawBitmap(cachedIcon.get(), iconX, iconY, null);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Geometry is rebuilt only on the first pass or on a size change; a restored view has a
        // null bounds, so it always recomputes here.
        if (bounds == null || viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            bounds = new RectF(0, 0, viewWidth, viewHeight);
            cachedIcon = null;
            // The icon is half the view height and sits a quarter of the height in from the left;
            // a height of 100 gives a 50-pixel icon at x 25, y 25.
            iconSize = viewHeight / 2;
            iconX = iconSize / 2;
            iconY = (viewHeight - iconSize) / 2;
        }
        // Both spec sizes are used as given, whatever the measure mode.
        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");


            strokeWidth = bundle.getFloat("thickness");
            fill = bundle.getBoolean("fill");
            fillColor = bundle.getInt("fill_color");
            cornerRadius = bundle.getFloat("cornerR");

            iconSize = bundle.getInt("iconS");
            iconX = bundle.getInt("iconX");
            iconY = bundle.getInt("iconY");


            // The paint is rebuilt so that the restored fill flag, colour and stroke width take
            // effect.
            initPaint();
            // The parent's own state is unwrapped from the Bundle before it is handed to super.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        // The keys written here must match those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", superState);

        bundle.putInt("vWidth", viewWidth);
        bundle.putInt("vHeight", viewHeight);


        bundle.putFloat("thickness", strokeWidth);
        bundle.putBoolean("fill", fill);
        bundle.putInt("fill_color", fillColor);
        bundle.putFloat("cornerR", cornerRadius);

        bundle.putInt("iconS", iconSize);
        bundle.putInt("iconX", iconX);
        bundle.putInt("iconY", iconY);

        return bundle;
    }

}
