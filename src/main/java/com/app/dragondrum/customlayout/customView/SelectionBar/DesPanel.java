/*
 * Draws a white bar with four icons from drawable resources, a short vertical divider and a bottom
 * rule, and reports presses by segment number. onMeasure computes the positions once per size: one
 * icon sits near the left edge, the other three start at segments 5, 6 and 7 of eight equal-width
 * segments. onDraw decodes each icon lazily at iconSize and caches it, and the third icon's image
 * depends on plike. onTouchEvent turns an ACTION_DOWN x into a segment number and flips plike for
 * the third icon's segment before telling DesPanelListener. Positions and plike go into a Bundle
 * on save; the bitmaps are decoded again on the next draw.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class DesPanel extends View
{

    private static int SEGMENT_COUNT = 8;
    private Bitmap backBitmap;
    private Bitmap shareBitmap;
    private Bitmap reportBitmap;
    private Bitmap likedBitmap;
    private Bitmap unlikedBitmap;
    private Paint backgroundPaint = new Paint();
    private Paint linePaint;
    private int segment;
    private int viewWidth;
    private int viewHeight;
    private int[] iconX;
    private int iconY;
    private int iconSize;
    /**
     * Chooses which of two cached bitmaps is drawn as the third icon.
     */
    private boolean plike;
    private float lineX;
    private float lineY;
    private float density;
    private DesPanelListener listener;

    public DesPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
        density = GlobalState.scaleFactor;
        linePaint = new Paint();
        linePaint.setColor(0x33111111);
        linePaint.setStrokeWidth(2 * density);
        iconX = new int[4];
        plike = false;
    }

    /**
     * The full-size decode is recycled after scaling, unless createScaledBitmap returned that same
     * object, which is the one being returned.
     */
    private Bitmap decodeScaledBitmap(int id, int size)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        Bitmap backBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        if(bitmap != backBitmap) bitmap.recycle();
        return backBitmap;
    }

    public boolean getPlike()
    {
        return plike;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Before the first measure iconSize is still 0, so it is computed here; with density 0 it
        // stays 0 and nothing is drawn.
        if(iconSize <= 0)
        {
            iconSize = (int)(density * 23);
            if(iconSize == 0) return;
        }
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
        // Each bitmap is decoded once and cached, and it is not rescaled if iconSize changes
        // later.
        if(backBitmap == null) backBitmap = decodeScaledBitmap(R.drawable.icon_back_2, iconSize);
        canvas.drawBitmap(backBitmap, iconX[0], iconY, null);
        if(shareBitmap == null) shareBitmap = decodeScaledBitmap(R.drawable.icon_product_share, iconSize);
        canvas.drawBitmap(shareBitmap, iconX[1], iconY, null);
        if(plike)
        {
            if(likedBitmap == null) likedBitmap = decodeScaledBitmap(R.drawable.icon_product_favoiate_seleted, iconSize);
            canvas.drawBitmap(likedBitmap, iconX[2], iconY, null);
        }
        else
        {
            if(unlikedBitmap == null) unlikedBitmap = decodeScaledBitmap(R.drawable.icon_product_favoiate_normal, iconSize);
            canvas.drawBitmap(unlikedBitmap, iconX[2], iconY, null);
        }
        if(reportBitmap == null) reportBitmap = decodeScaledBitmap(R.drawable.icon_product_report, iconSize);
        canvas.drawBitmap(reportBitmap, iconX[3], iconY, null);
        // The vertical divider runs from iconY down to viewHeight - iconY, leaving equal margins
        // at top and bottom.
        canvas.drawLine(lineX, iconY, lineX, lineY, linePaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, linePaint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(viewWidth != width || viewHeight != height)
        {
            viewWidth = width;
            viewHeight = height;
            // Example: a width of 800 and density 2 give segment 100, icons at x 40, 500, 600 and
            // 700, size 46, and iconY 24.
            iconSize = (int)(density * 23);
            segment = viewWidth / SEGMENT_COUNT;
            iconY = (int)(density * 12);
            iconX[0] = (int)(20 * density);
            iconX[1] = segment * 5;
            iconX[2] = segment * 6;
            iconX[3] = segment * 7;
            // This is the integer midpoint between the third icon's right edge and the fourth
            // icon's left edge: (600 + 46 + 700) / 2 = 673.
            lineX = (iconX[2] + iconSize + iconX[3]) / 2;
            lineY = viewHeight - iconY;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if(state instanceof Bundle)
        {
            Bundle bundle = (Bundle)state;
            segment = bundle.getInt("segment");
            viewWidth = bundle.getInt("vWidth");
            viewHeight = bundle.getInt("vHeight");
            iconSize = bundle.getInt("iconS");
            iconY = bundle.getInt("iconY");
            // The array from the bundle replaces the one allocated in the constructor.
            iconX = bundle.getIntArray("iconX");
            plike = bundle.getBoolean("plike");
            lineX = bundle.getFloat("lineX");
            lineY = bundle.getFloat("lineY");
            density = bundle.getFloat("DP1");
            state = bundle.getParcelable("superState");
        }
        // View rejects a Bundle as its state, so the superState saved in it is passed instead.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("segment", segment);
        bundle.putInt("vWidth", viewWidth);
        bundle.putInt("vHeight", viewHeight);
        bundle.putInt("iconS", iconSize);
        bundle.putInt("iconY", iconY);
        bundle.putIntArray("iconX", iconX);
        bundle.putBoolean("plike", plike);
        bundle.putFloat("lineX", lineX);
        bundle.putFloat("lineY", lineY);
        bundle.putFloat("DP1", density);
        return bundle;
    }
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        switch(e.getAction())
        {
            case MotionEvent.ACTION_DOWN			:
            {
                // x is divided by the segment width and rounded up. With segment 100, a press in
                // (600, 700], the third icon's column, gives 7; the fourth icon's column gives 8,
                // and x = 0 gives 0. The listener receives this raw number.
                int item = (int)Math.ceil(e.getX() / segment);
                // plike is flipped before the listener runs, so getPlike already returns the new
                // value inside onItemClicked.
                if(item == 7) { plike = !plike; invalidate(); }
                if(listener != null) listener.onItemClicked(item);
                break;
            }
            case MotionEvent.ACTION_UP				:
            case MotionEvent.ACTION_MOVE			:
            // Up, move and cancel return false, while ACTION_DOWN returns true; presses are
            // therefore acted on at touch down.
            case MotionEvent.ACTION_CANCEL			: return false;
        }
        return true;
    }

    public void setDesPanelListener(DesPanelListener listener)
    {
        this.listener = listener;
    }

    public void setPlike(boolean like) { plike = like; invalidate(); }

    public static interface DesPanelListener
    {
        public void onItemClicked(int index);
    }
}
