/*
 * Draws a single drawable resource, scaled to a square iconSize pixels wide, at a horizontal
 * offset read from attributes and centred vertically. Measuring works out the vertical position
 * and decodes the scaled bitmap into a weakly held cache. Drawing reuses that bitmap and decodes
 * it again if the cache is null or has been collected. setResource swaps the resource and drops
 * the cache, and the saved-state bundle carries the sizes, position and resource id across
 * recreation.
 */
package com.app.dragondrum.customlayout.customView.ProfileHolder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;

import java.lang.ref.WeakReference;

public class AdjustableImageView extends View {
    private int viewWidth;
    private int viewHeight;
    private WeakReference<Bitmap> iconCache;
    private int iconSize;
    private int iconY;
    private int iconX;
    private int iconResId;

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indices 0, 1 and 2 are read as the resource, the icon size and the x offset.
        // The size and offset fall back to 10 px.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.AdjustableImageView, 0, 0);
        try {
            iconResId = a.getResourceId(0, R.drawable.splash_logo);
            iconSize = (int) a.getDimension(1, 10);
            iconX = (int) a.getDimension(2, 10);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // This first attempt assumes the cache holds a bitmap. When the reference is null or
            // its bitmap was collected, the catch block decodes it again and draws that instead.
            canvas.drawBitmap(iconCache.get(), iconX, iconY, null);
        } catch (Exception e) {
            Bitmap icon = iconCache == null ? null : iconCache.get();
            if (icon == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResId);
                icon = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);
                iconCache = new WeakReference<>(icon);
                // The unscaled source is recycled only when createScaledBitmap produced a separate
                // bitmap. When the sizes already match it can return the same object, which is
                // still needed for drawing.
                if (bitmap != icon) bitmap.recycle();
            }
            canvas.drawBitmap(icon, iconX, iconY, null);
        }
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        // The icon position and cache are rebuilt only when the measured size changes.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;
            // Centres the icon vertically: a 100 px tall view with a 40 px icon gives iconY 30.
            iconY = (viewHeight - iconSize) / 2;
            if (iconCache == null || iconCache.get() == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResId);
                iconCache = new WeakReference<>(Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false));
                if (bitmap != iconCache.get()) bitmap.recycle();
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

            iconSize = bundle.getInt("iconS");
            iconY = bundle.getInt("iconY");
            iconX = bundle.getInt("iconX");

            iconResId = bundle.getInt("src");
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

        bundle.putInt("iconS", iconSize);
        bundle.putInt("iconY", iconY);
        bundle.putInt("iconX", iconX);

        bundle.putInt("src", iconResId);
        return bundle;
    }

    public void setResource(int drawable) {
        this.iconResId = drawable;
        // Nulling the cache makes the next onDraw take the catch path and decode the new resource.
        iconCache = null;
        invalidate();
    }
}
