/*
 * Draws one tag and sizes it to its text plus padding. TagContainerLayout writes the package-level
 * style fields before adding the view, and onMeasure and onDraw read them on every pass. A later
 * colour change therefore needs invalidate, and a size change needs requestLayout. Drawing runs in
 * order: fill, ripple clipped to the rounded shape, border, then text, with one Paint reset
 * between steps. A press on a clickable tag animates the ripple radius outward from zero.
 */
package com.app.dragondrum.customlayout.customView.TagView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One tag: its text in a rounded box with a border. An active tag uses the active background and
 * text colours. TagContainerLayout makes and styles these.
 */
public class TagView extends View {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);
    }

    private final String text;
    /**
     * Shared by every drawing step and by onMeasure, so each step sets style, colour and size
     * before use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clip = new Path();

    boolean active;
    int backgroundColor;
    int backgroundActiveColor;
    int borderColor;
    float borderWidth;
    float borderRadius;
    int textColor;
    int textActiveColor;
    int horizontalPadding;
    int verticalPadding;
    float textSize;
    float bdDistance;
    int rippleColor;
    int rippleAlpha;
    int rippleDuration;

    private float touchX;
    private float touchY;
    /**
     * 0 means no ripple is drawn.
     */
    private float rippleRadius;
    private ValueAnimator rippleAnimator;

    public TagView(Context context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before measuring, since the shared paint may hold another size. Height comes from
        // font ascent to descent, not from the glyphs, so all tags with one text size are equally
        // high.
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + horizontalPadding * 2;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + verticalPadding * 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke straddles its path, so insetting by half the border width keeps the whole
        // border inside the view.
        float inset = borderWidth / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A radius larger than half the height gives round ends.
        float radius = Math.min(borderRadius, rect.height() / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(active ? backgroundActiveColor : backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (rippleRadius > 0) {
            clip.reset();
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            paint.setColor(rippleColor);
            // Applied after setColor, this alpha replaces the one in rippleColor.
            paint.setAlpha(Math.max(0, Math.min(255, rippleAlpha)));
            canvas.drawCircle(touchX, touchY, rippleRadius, paint);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // The border is drawn after the ripple so the ripple never covers it.
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(active ? textActiveColor : textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;
        // bdDistance lifts the baseline, which sits fontHeight / 2 below the middle.
        canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getHeight() / 2f + fontHeight / 2 - bdDistance, paint);
    }

    /**
     * A press spreads a circle of the ripple colour from the touch point over the ripple duration.
     * A duration of 0 or a fully transparent colour shows nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The container sets a click listener, which makes the tag clickable, only when tags are
        // meant to be clickable.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isClickable() && rippleDuration > 0 && Color.alpha(rippleColor) > 0) {
            touchX = event.getX();
            touchY = event.getY();
            if (rippleAnimator != null) {
                // A new press restarts the ripple from the new point.
                rippleAnimator.cancel();
            }
            // The diagonal is the largest distance between two points inside the tag, so by the
            // end the circle covers it from any touch point.
            rippleAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
            rippleAnimator.setDuration(rippleDuration);
            rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // The circle is cleared once it has covered the whole tag.
                    rippleRadius = animation.getAnimatedFraction() < 1f ? value : 0;
                    invalidate();
                }
            });
            rippleAnimator.start();
        }
        // super still handles the pressed state and delivers the click.
        return super.onTouchEvent(event);
    }
}
