/*
 * Clips an image view's drawing to a rectangle with all four corners rounded by 4 dp.
 */
package com.app.dragondrum.customlayout.customView.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AllRoundImageView extends ImageView {
    /**
     * The 4 dp radius is turned into pixels once, when the view is built; at density 2.0 each
     * corner gets 8 px.
     */
    private float buttonRadius1 = 4 * getResources().getDisplayMetrics().density;
    /**
     * Holds eight values, an x and a y radius for each of the four corners, all equal.
     */
    private float[] radii = {buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1};

    Path clipPath = new Path();
    RectF bounds = new RectF();


    public AllRoundImageView(Context context) {
        super(context);
    }

    public AllRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth(), h = this.getHeight();
        bounds.set(0, 0, w, h);
        // The clip is set before super.onDraw so the image is drawn inside the rounded shape; the
        // bounds follow the current width and height on each draw.
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
