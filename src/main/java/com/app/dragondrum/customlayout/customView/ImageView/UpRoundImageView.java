/*
 * Clips an image view to a rectangle whose top two corners are rounded by 4 dp and whose bottom
 * corners stay square.
 */
package com.app.dragondrum.customlayout.customView.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class UpRoundImageView extends AppCompatImageView {

    Path clipPath = new Path();
    RectF bounds = new RectF();

    public UpRoundImageView(Context context) {
        super(context);
    }

    public UpRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is turned from dp into pixels on every draw; at density 3.0 it is 12 px.
        float buttonRadius = 4;
        float buttonRadius1 = buttonRadius * getResources().getDisplayMetrics().density;
        // Radii go in the order top-left, top-right, bottom-right, bottom-left, with an x and a y
        // value for each corner, so only the first four, the top corners, are nonzero.
        float[] radii = {buttonRadius1, buttonRadius1, buttonRadius1, buttonRadius1, 0, 0, 0, 0};
        int w = this.getWidth(), h = this.getHeight();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Clipping happens before super.onDraw so the image is drawn inside the shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
