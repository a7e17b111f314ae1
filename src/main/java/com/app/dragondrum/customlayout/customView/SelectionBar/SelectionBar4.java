/*
 * Draws a vertical list of full-width rounded rows, one per string given to setData, and marks the
 * chosen row with a darker outline and a check bitmap. setData sizes the per-row arrays and
 * requests layout. onMeasure derives the row size from the width and fills in rectangles and text
 * and check positions, and onDraw paints from them. onTouchEvent maps a release to a row, updates
 * the selection and reports it to a SelectionListener. setData has to come first, because
 * clearSelection, setCheck and onTouchEvent use the arrays it creates.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

public class SelectionBar4 extends View {
    private int viewWidth;
    private int viewHeight;
    private int rowHeight;
    private int innerRadius;
    private int outerRadius;
    private float density;

    private Paint textPaint;
    private Paint whitePaint;
    private Paint unselectedPaint;
    private int checkSize;
    private int checkX;
    private int[] checkY;
    private int[] textY;
    private RectF[] outerRects;
    private RectF[] innerRects;
    /**
     * Per-row flags; touch and setCheck leave at most one of them true.
     */
    private boolean[] selected;
    private String[] items;
    /**
     * Row last marked selected, or -1 when none; touch clears that row before marking a new one.
     */
    private int lastIndex;
    private int style;

    /**
     * Decoded and scaled on the first draw of a selected row, then reused, so it keeps the size
     * from that first draw.
     */
    private Bitmap checkBitmap;

    private SelectionBar4.SelectionListener listener;

    public SelectionBar4(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text is 18 px times the global scale factor and anti-aliased (flag 1); lastIndex starts
        // at 0 until setData resets it to -1.
        this.density = GlobalState.scaleFactor;
        this.whitePaint = new Paint();
        this.whitePaint.setColor(-1);
        this.textPaint = new Paint(1);
        this.textPaint.setColor(-13421773);
        this.textPaint.setTextSize(18.0F * this.density);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.unselectedPaint = new Paint();
        this.unselectedPaint.setColor(-6710887);
        this.lastIndex = 0;
    }

    public final void clearSelection() {
        // Does not redraw. lastIndex is reset inside the loop, so it changes only when there is at
        // least one row.
        for (int i = 0; i < this.selected.length; ++i) {
            this.selected[i] = false;
            this.lastIndex = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.items != null) {
            int i = 0;

            for (int l = this.items.length; i < l; ++i) {
                if (this.selected[i]) {
                    // A selected row's outline uses the text paint's color and other rows use
                    // unselectedPaint. The white inner rect leaves a ring of stroke width, and
                    // text is left-aligned at x = outerRadius, clear of the rounded end.
                    canvas.drawRoundRect(this.outerRects[i], (float) this.outerRadius, (float) this.outerRadius, this.textPaint);
                    canvas.drawRoundRect(this.innerRects[i], (float) this.innerRadius, (float) this.innerRadius, this.whitePaint);
                    canvas.drawText(this.items[i], (float) this.outerRadius, (float) this.textY[i], this.textPaint);
                    Bitmap bitmap = this.checkBitmap;
                    int size = this.checkSize;
                    // createScaledBitmap can return the source itself when no scaling is needed,
                    // so the source is recycled only when a different bitmap came back.
                    if (bitmap == null) {
                        Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_seleted);
                        bitmap = Bitmap.createScaledBitmap(b, size, size, false);
                        if (b != bitmap) {
                            b.recycle();
                        }
                    }

                    this.checkBitmap = bitmap;
                    canvas.drawBitmap(this.checkBitmap, (float) this.checkX, (float) this.checkY[i], (Paint) null);
                } else {
                    canvas.drawRoundRect(this.outerRects[i], (float) this.outerRadius, (float) this.outerRadius, this.unselectedPaint);
                    canvas.drawRoundRect(this.innerRects[i], (float) this.innerRadius, (float) this.innerRadius, this.whitePaint);
                    canvas.drawText(this.items[i], (float) this.outerRadius, (float) this.textY[i], this.textPaint);
                }
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Without data or width, viewHeight becomes -1, which no offered size matches, so the next
        // pass recomputes.
        if (this.viewWidth != mWidth || this.viewHeight != mHeight) {
            this.viewWidth = mWidth;
            if (this.items != null && this.viewWidth > 0) {
                // Example, width 1050 at density 2: itemW 200, stroke 4, margin 33, outerRadius
                // 100, innerRadius 96, checkSize 66, checkX 884, check top 67 below the row top,
                // rowHeight 233.
                int itemW = (int) ((float) this.viewWidth / 5.25F);
                int strokeWidth = (int) (2.0F * this.density);
                int margin = itemW / 6;
                this.outerRadius = itemW / 2;
                this.innerRadius = (itemW - strokeWidth - strokeWidth) / 2;
                this.checkSize = itemW / 3;
                this.checkX = this.viewWidth - this.outerRadius - this.checkSize;
                // Ascent is negative, so (itemW - ascent) / 2 puts the baseline below the row
                // middle by half the ascent height.
                int selectedDiffHeight = (itemW - (int) this.textPaint.ascent()) / 2;
                int halfSelectedDiffHeight = (itemW - this.checkSize) / 2;
                this.rowHeight = itemW + margin;
                int offsetY = 0;
                int i = 0;

                for (int l = this.items.length; i < l; ++i) {
                    // Rows are stacked at rowHeight pitch, leaving a margin-high gap under each
                    // row.
                    this.outerRects[i] = new RectF(0.0F, (float) offsetY, (float) this.viewWidth, (float) (offsetY + itemW));
                    this.innerRects[i] = new RectF((float) strokeWidth, (float) (offsetY + strokeWidth), (float) (this.viewWidth - strokeWidth), (float) (offsetY + itemW - strokeWidth));
                    this.checkY[i] = offsetY + halfSelectedDiffHeight;
                    this.textY[i] = offsetY + selectedDiffHeight;
                    offsetY += this.rowHeight;
                }

                // The height also counts the gap after the last row: 4 rows at rowHeight 233 give
                // 932.
                this.viewHeight = this.items.length * this.rowHeight;
                mHeight = this.viewHeight;
                // The computed height is written into whatever params the view holds, so the
                // parent lays out the whole list.
                if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
                    layoutParams.height = this.viewHeight;
                    this.setLayoutParams(layoutParams);
                } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                    layoutParams.height = this.viewHeight;
                    this.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    layoutParams.height = this.viewHeight;
                    this.setLayoutParams(layoutParams);
                }
            } else {
                this.viewHeight = -1;
            }
        }

        this.setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores the rows, per-row positions, selection flags and metrics written by
        // onSaveInstanceState, then hands the nested parent state to the base class.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            this.viewWidth = b.getInt("vWidth");
            this.viewHeight = b.getInt("vHeight");
            this.items = b.getStringArray("itemList");
            this.checkX = b.getInt("checkX");
            this.checkY = b.getIntArray("checkY");
            this.checkSize = b.getInt("checkS");
            this.textY = b.getIntArray("textY");
            this.outerRadius = b.getInt("outerR");
            this.innerRadius = b.getInt("innerR");
            this.selected = b.getBooleanArray("isSelected");
            this.rowHeight = b.getInt("rowH");
            this.lastIndex = b.getInt("lastIndex");
            this.style = b.getInt("style");
            this.density = b.getFloat("DP1");
            state = b.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The rectangle arrays are not put in the Bundle; the rows, flags, positions and metrics
        // are.
        Bundle b = new Bundle();
        b.putParcelable("superState", super.onSaveInstanceState());
        b.putInt("vWidth", this.viewWidth);
        b.putInt("vHeight", this.viewHeight);
        b.putStringArray("itemList", this.items);
        b.putInt("checkX", this.checkX);
        b.putIntArray("checkY", this.checkY);
        b.putInt("checkS", this.checkSize);
        b.putIntArray("textY", this.textY);
        b.putInt("outerR", this.outerRadius);
        b.putInt("innerR", this.innerRadius);
        b.putBooleanArray("isSelected", this.selected);
        b.putInt("rowH", this.rowHeight);
        b.putInt("lastIndex", this.lastIndex);
        b.putInt("style", this.style);
        b.putFloat("DP1", this.density);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        float y = event.getY();
        // ACTION_DOWN and any unlisted action set true and fall through to the ACTION_MOVE break,
        // so the view claims the gesture; MOVE and UP return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            default:
                b = true;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The row pitch includes the gap, so a release in the margin below a row selects
                // that row. Example: rowHeight 233 and y 500 give row 2, while y above 0 or past
                // the last row is ignored.
                int row = (int) Math.floor(y / (float) this.rowHeight);
                if (row >= 0 && row < this.items.length) {
                    // lastIndex is -1 after clearSelection()
                    if (this.lastIndex >= 0) {
                        this.selected[this.lastIndex] = false;
                    }
                    this.lastIndex = row;
                    this.selected[this.lastIndex] = true;
                    this.invalidate();
                    // The listener is told after the redraw is requested, with both the row index
                    // and its text.
                    if (this.listener != null) {
                        this.listener.onItemSelected(row, this.items[row]);
                    }
                }
        }
        return b;
    }

    public void setCheck(int position) {
        // Selects one row without redrawing or notifying the listener. An out-of-range position
        // clears every row and leaves lastIndex unchanged.
        for (int i = 0; i < this.selected.length; ++i) {
            if (i == position) {
                this.selected[i] = true;
                this.lastIndex = position;
            } else {
                this.selected[i] = false;
            }
        }
    }

    /**
     * data must be non-null. All per-row arrays share its length, all rows start unselected, and
     * lastIndex is -1 as after clearSelection. Rectangles are filled by the next onMeasure, which
     * recomputes since viewHeight is -1, and which the call requests.
     */
    public void setData(String[] data) {
        this.items = data;
        this.selected = new boolean[this.items.length];
        this.outerRects = new RectF[data.length];
        this.innerRects = new RectF[data.length];
        this.textY = new int[data.length];
        this.checkY = new int[data.length];
        this.lastIndex = -1;
        this.viewHeight = -1;
        this.requestLayout();
    }

    public void setSelectionBarListener(SelectionBar4.SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onItemSelected(int position, String item);
    }
}
