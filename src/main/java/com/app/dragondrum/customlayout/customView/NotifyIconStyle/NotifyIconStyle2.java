/*
 * A TextView that draws its own text centred and, when the count is above zero, a dot with the
 * count beside the text's right end. onMeasure enlarges the measured size to make room for the dot
 * and derives the dot radius and count text size from the text's height; onDraw then uses those
 * values.
 */
package com.app.dragondrum.customlayout.customView.NotifyIconStyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotifyIconStyle2 extends TextView {
    private TextPaint textPaint;
    private Paint dotPaint;
    private int count, dotRadius;

    public NotifyIconStyle2(Context context) {
        super(context);
        initPaints();
    }

    public NotifyIconStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NotifyIconStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(0xFFF45D6F);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        count = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centred in the enlarged bounds by hand, and the baseline is shifted by half
        // of ascent plus descent so it is centred vertically.
        float drawTextX = getMeasuredWidth()/2;
        float drawTextY = getMeasuredHeight()/2 - (int)((paint.ascent() + paint.descent()) / 2.0f);

        canvas.drawText(getText().toString(), drawTextX, drawTextY, paint);

        // The dot's centre is one radius past the text's right end and one radius above the
        // vertical middle.
        int customDotX = getMeasuredWidth()/2 + (int)getPaint().measureText(text)/2 + dotRadius;
        int customDotY = (getMeasuredHeight()/2 - dotRadius);

        if (count > 0) {

            int textBottom = (int)(textPaint.ascent() + textPaint.descent()) / 2;
            int countDrawtextY = customDotY - textBottom;

            canvas.drawCircle(customDotX, customDotY, dotRadius, dotPaint);
            canvas.drawText("" + count, customDotX, countDrawtextY, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For a measured height of 42 px the dot radius is 10, the height grows by 20 to 62, the
        // width grows by 60, and the count text is 15 px.
        dotRadius = (int) (height / 4.2f);
        int desiredHeight = height + dotRadius * 2;
        int desiredWidth = width + dotRadius * 2 * 3;
        textPaint.setTextSize(dotRadius * 1.5f);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setNotificationNumber(int num) {
        this.count = num;
        invalidate();
    }
}
