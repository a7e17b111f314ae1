/*
 * Draws a fixed two-column grid of region headers and place-name buttons, keeps exactly one button
 * selected, and in style 0 shows the chosen name in a text band above the grid. initPaints picks
 * colors, the first laid-out index and the initial selection from style. onMeasure turns the view
 * width into per-item rectangles and text anchors and forces the layout height, and onDraw paints
 * from those cached values. onTouchEvent maps a release point back to a grid index using the same
 * row and column sizes, then reports the item text to a SelectionListener. setArea then appends a
 * sub-area to the text shown in the band.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.util.ArrayList;

/**
 * Items are placed by array index: index i sits in column i % 2 and row i / 2. Each header is at
 * an even index, so it takes a left cell, and the spacer after it blanks the right cell.
 */
public class SelectionBar3 extends View {

    private int viewWidth;
    private int viewHeight;
    private float density;

    private Paint areaTextPaint;
    private Paint headerTextPaint;
    private Paint selectedTextPaint;
    private Paint selectedInnerPaint;
    private Paint selectedOuterPaint;
    private Paint normalTextPaint;
    private Paint normalInnerPaint;
    private Paint normalOuterPaint;

    /**
     * Height of one line of band text, from descent minus ascent; band baselines are multiples of
     * it.
     */
    private int textHeight;
    /**
     * X start of each band line; entry 0 is the measured width of the label, so the chosen name is
     * drawn right after the label on the first line.
     */
    private int[] textXs;

    private int style;
    /**
     * Index of the single item whose selected flag is true; every place that changes it clears the
     * old item first.
     */
    private int currentIndex;
    /**
     * First item index that is laid out, drawn and accepted by touch. Rows keep their absolute
     * positions, so with 2 the top row stays blank but is still counted in the height.
     */
    private int startIndex;
    private boolean showText;

    private int buttonWidth;
    private int buttonHeight;
    private int buttonRadius;
    private int innerButtonRadius;
    /**
     * Half the view width; a touch x beyond it falls in column 1.
     */
    private float columnWidth;
    private float rowHeight;
    /**
     * Height of the text band above the grid: one button row when showText is set, else 0. Layout
     * adds it to every top and touch subtracts it.
     */
    private float offsetY;

    private SelectionBar3.SelectionListener listener;
    /**
     * Index order defines the grid and type 2 entries are the selectable buttons; the 38 entries
     * fill 19 rows.
     */
    private final SelectionBar3.SelectionItem[] items = new SelectionBar3.SelectionItem[]
            {new SelectionBar3.SelectionItem("全部縣市", 2),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("北部", HEADER),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("基隆市", 2),
                    new SelectionBar3.SelectionItem("台北市", 2),
                    new SelectionBar3.SelectionItem("新北市", 2),
                    new SelectionBar3.SelectionItem("桃園市", 2),
                    new SelectionBar3.SelectionItem("新竹市", 2),
                    new SelectionBar3.SelectionItem("新竹縣", 2),
                    new SelectionBar3.SelectionItem("中部", HEADER),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("苗栗縣", 2),
                    new SelectionBar3.SelectionItem("臺中市", 2),
                    new SelectionBar3.SelectionItem("彰化縣", 2),
                    new SelectionBar3.SelectionItem("南投縣", 2),
                    new SelectionBar3.SelectionItem("雲林縣", 2),
                    new SelectionBar3.SelectionItem("嘉義市", 2),
                    new SelectionBar3.SelectionItem("嘉義縣", 2),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("南部", HEADER),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("臺南市", 2),
                    new SelectionBar3.SelectionItem("高雄市", 2),
                    new SelectionBar3.SelectionItem("屏東縣", 2),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("東部", HEADER),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("宜蘭縣", 2),
                    new SelectionBar3.SelectionItem("花蓮縣", 2),
                    new SelectionBar3.SelectionItem("臺東縣", 2),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("離島", HEADER),
                    new SelectionBar3.SelectionItem("", SPACE),
                    new SelectionBar3.SelectionItem("連江縣", 2),
                    new SelectionBar3.SelectionItem("金門縣", 2),
                    new SelectionBar3.SelectionItem("澎湖縣", 2),
                    new SelectionBar3.SelectionItem("", SPACE)};
    /**
     * Text lines shown in the band; a touch replaces the list with the chosen name, and setArea
     * rewrites that single entry.
     */
    private final ArrayList<String> selectedAreas = new ArrayList<>();
    /**
     * Type codes used by SelectionItem; buttons use the literal 2.
     */
    private static final int HEADER = 1;
    private static final int SPACE = 0;

    /**
     * Programmatic constructor: style 0 shows the text band and selects the first item, and any
     * other value hides the band.
     */
    public SelectionBar3(Context context, int style) {
        super(context);
        this.style = style;
        this.initPaints();
    }

    public SelectionBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the style from entry 0 of the styleable array, defaulting to 0; the recycle in
        // finally releases the TypedArray even if the read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.SelectionBar3, 0, 0);

        try {
            this.style = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }

        this.initPaints();
    }

    private void initPaints() {
        // Must run after style is set, since the colors, showText, startIndex and the initial
        // selection all branch on it. Text sizes scale by the global factor, e.g. 15 at a factor
        // of 2 gives 30 px; flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.density = GlobalState.scaleFactor;
        this.textXs = new int[2];
        this.selectedTextPaint = new Paint(1);
        this.selectedTextPaint.setTextSize(15.0F * this.density);
        this.selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        this.selectedInnerPaint = new Paint();
        this.selectedOuterPaint = new Paint();
        this.headerTextPaint = new Paint(1);
        this.headerTextPaint.setTextSize(20.0F * this.density);
        this.headerTextPaint.setTextAlign(Paint.Align.CENTER);
        this.normalTextPaint = new Paint(1);
        this.normalTextPaint.setTextSize(15.0F * this.density);
        this.normalTextPaint.setTextAlign(Paint.Align.CENTER);
        this.normalInnerPaint = new Paint();
        this.normalOuterPaint = new Paint();
        if (this.style == 0) {
            this.selectedTextPaint.setColor(-21901);
            this.selectedInnerPaint.setColor(-13421773);
            this.selectedOuterPaint.setColor(-21901);
            this.normalTextPaint.setColor(-1);
            this.normalInnerPaint.setColor(-13421773);
            this.normalOuterPaint.setColor(-1);
            this.headerTextPaint.setColor(-1);
            this.showText = true;
            // Style 0 starts at item 0, so the first-row button is shown and preselected.
            this.startIndex = 0;
            this.currentIndex = 0;
        } else {
            this.selectedTextPaint.setColor(-1);
            this.selectedInnerPaint.setColor(-16777216);
            this.selectedOuterPaint.setColor(-16777216);
            this.normalTextPaint.setColor(-16777216);
            this.normalInnerPaint.setColor(-1);
            this.normalOuterPaint.setColor(-16777216);
            this.headerTextPaint.setColor(-16777216);
            this.showText = false;
            // Other styles skip indices 0 and 1 and preselect index 4, the first button under the
            // first header.
            this.startIndex = 2;
            this.currentIndex = 4;
        }

        this.areaTextPaint = new Paint(1);
        this.areaTextPaint.setTextSize(15.0F * this.density);
        this.areaTextPaint.setTextAlign(Paint.Align.LEFT);
        // Marks the initial selection, which sets up the one-selected rule that touch and restore
        // maintain.
        this.items[this.currentIndex].selected = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = this.startIndex; i < this.items.length; ++i) {
            // Headers are text only. A button is an outer rounded rectangle with the inset inner
            // one painted over it, so only a ring of the outer color shows. Spacers draw nothing.
            switch (items[i].type) {
                case HEADER:
                    canvas.drawText(this.items[i].text, (float) this.items[i].textX, (float) this.items[i].textY, this.headerTextPaint);
                    break;
                case 2:
                    if (this.items[i].selected) {
                        canvas.drawRoundRect(this.items[i].outerRect, (float) this.buttonRadius, (float) this.buttonRadius, this.selectedOuterPaint);
                        canvas.drawRoundRect(this.items[i].innerRect, (float) this.innerButtonRadius, (float) this.innerButtonRadius, this.selectedInnerPaint);
                        canvas.drawText(this.items[i].text, (float) this.items[i].textX, (float) this.items[i].textY, this.selectedTextPaint);
                    } else {
                        canvas.drawRoundRect(this.items[i].outerRect, (float) this.buttonRadius, (float) this.buttonRadius, this.normalOuterPaint);
                        canvas.drawRoundRect(this.items[i].innerRect, (float) this.innerButtonRadius, (float) this.innerButtonRadius, this.normalInnerPaint);
                        canvas.drawText(this.items[i].text, (float) this.items[i].textX, (float) this.items[i].textY, this.normalTextPaint);
                    }
                case SPACE:
            }
        }

        if (this.showText) {
            // Band entry i is drawn at textXs[i] on baseline textHeight * (i + 1). The paint color
            // is switched for the entries and switched back for the label, which is drawn at x 0
            // on the first baseline.
            this.areaTextPaint.setColor(-21901);

            for (int i = 0; i < this.selectedAreas.size(); ++i) {
                canvas.drawText((String) this.selectedAreas.get(i), (float) this.textXs[i], (float) (this.textHeight * i + this.textHeight), this.areaTextPaint);
            }

            this.areaTextPaint.setColor(-1);
            canvas.drawText("地區 : ", 0.0F, (float) this.textHeight, this.areaTextPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes only when the offered size differs from the cached one. viewHeight is set to
        // the computed height and pushed into the layout params, so a later pass offering exactly
        // that size skips the work.
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (this.viewWidth != mWidth || this.viewHeight != mHeight) {
            this.viewWidth = mWidth;
            this.columnWidth = (float) (this.viewWidth / 2);
            // Example, width 1000: leftMargin 60, buttonWidth 410, buttonHeight 136, buttonRadius
            // 68, innerButtonRadius 61, cell pitch 470 by 163. Column 0 therefore spans 60..470
            // and column 1 spans 530..940.
            int leftMargin = (int) (0.06D * (double) this.viewWidth);
            this.buttonWidth = (int) (0.41F * (float) this.viewWidth);
            this.buttonHeight = this.buttonWidth / 3;
            this.buttonRadius = this.buttonHeight / 2;
            this.innerButtonRadius = 9 * this.buttonHeight / 20;
            int strokeWidth = (int) (2.0F * this.density);
            this.textHeight = (int) (this.areaTextPaint.descent() - this.areaTextPaint.ascent());
            this.textXs[0] = (int) this.areaTextPaint.measureText("地區 : ");
            int buttonFullWidth = this.buttonWidth + (int) (0.06D * (double) this.viewWidth);
            int buttonFullHeight = this.buttonHeight + this.buttonHeight / 5;
            this.offsetY = this.showText ? (float) buttonFullHeight : 0.0F;
            int halfWidth = this.buttonWidth / 2;
            // Baseline offset that centers text vertically in a button. Ascent is negative, so
            // subtracting half of ascent plus descent moves the baseline below the middle by about
            // half the glyph height.
            int halfSelectedDiffHeight = this.buttonHeight / 2 - (int) ((this.selectedTextPaint.ascent() + this.selectedTextPaint.descent()) / 2.0F);

            for (int i = this.startIndex; i < this.items.length; ++i) {
                switch (items[i].type) {
                    case HEADER:
                        // Headers get only a text anchor, centered in their cell, using the same
                        // column and row rule as buttons.
                        int icol = i % 2;
                        int irowH = (int) Math.floor((double) ((float) i / 2.0F));
                        this.items[i].textX = leftMargin + icol * buttonFullWidth + halfWidth;
                        this.items[i].textY = (int) ((float) irowH * (float) buttonFullHeight + this.offsetY) + halfSelectedDiffHeight;
                        break;
                    case 2:
                        int col = i % 2;
                        // The outer rect is the cell, and the inner rect is inset by strokeWidth
                        // (2 px times density) on every side. The text x is the button center
                        // because the text paints are center-aligned.
                        int left = leftMargin + col * buttonFullWidth;
                        int right = left + this.buttonWidth;
                        int rowH = (int) Math.floor((double) ((float) i / 2.0F));
                        int top = (int) ((float) rowH * (float) buttonFullHeight + this.offsetY);
                        int bottom = top + this.buttonHeight;
                        this.items[i].outerRect = new RectF((float) left, (float) top, (float) right, (float) bottom);
                        this.items[i].innerRect = new RectF((float) (left + strokeWidth), (float) (top + strokeWidth), (float) (right - strokeWidth), (float) (bottom - strokeWidth));
                        this.items[i].textX = left + halfWidth;
                        this.items[i].textY = top + halfSelectedDiffHeight;
                        this.items[i].textWidth = (int) this.selectedTextPaint.measureText(this.items[i].text);
                    case SPACE:
                }
            }

            // Example: 38 items give 19 rows, so at width 1000 with the band the height is 19 *
            // 163 + 163 = 3260.
            this.viewHeight = (int) Math.round(this.items.length / 2.0) * buttonFullHeight + (int) this.offsetY;
            this.rowHeight = (float) buttonFullHeight;
            mHeight = this.viewHeight;
            // The height is written into LinearLayout or RelativeLayout params so the parent gives
            // the view the full grid; with other param types only the measured height is set.
            if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
                layoutParams.height = this.viewHeight;
                this.setLayoutParams(layoutParams);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                layoutParams.height = this.viewHeight;
                this.setLayoutParams(layoutParams);
            }
        }

        this.setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked. The old item is deselected before
        // currentIndex is replaced, so a single button stays selected.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            this.viewWidth = b.getInt("vWidth");
            this.viewHeight = b.getInt("vHeight");
            this.style = b.getInt("style");
            this.items[this.currentIndex].selected = false;
            this.currentIndex = b.getInt("curIndex");
            this.items[this.currentIndex].selected = true;
            this.buttonHeight = b.getInt("buttonH");
            this.buttonWidth = b.getInt("buttonW");
            this.buttonRadius = b.getInt("buttonR");
            this.innerButtonRadius = b.getInt("innerButtonR");
            this.columnWidth = b.getFloat("colW");
            this.rowHeight = b.getFloat("rowH");
            this.offsetY = b.getFloat("offsetH");
            this.textHeight = b.getInt("textH");
            this.textXs = b.getIntArray("textX");
            this.showText = b.getBoolean("showText");
            this.startIndex = b.getInt("startIndex");
            this.density = b.getFloat("DP1");
            state = b.getParcelable("superState");
        }

        // Passes the nested superState because the base View rejects a state that is not its own
        // saved-state type.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves layout metrics, style and selection under fixed keys that onRestoreInstanceState
        // reads back, with the parent's own state nested under superState.
        Bundle b = new Bundle();
        b.putParcelable("superState", super.onSaveInstanceState());
        b.putInt("vWidth", this.viewWidth);
        b.putInt("vHeight", this.viewHeight);
        b.putFloat("DP1", this.density);
        b.putInt("style", this.style);
        b.putInt("curIndex", this.currentIndex);
        b.putInt("buttonH", this.buttonHeight);
        b.putInt("buttonW", this.buttonWidth);
        b.putInt("buttonR", this.buttonRadius);
        b.putInt("innerButtonR", this.innerButtonRadius);
        b.putFloat("colW", this.columnWidth);
        b.putFloat("rowH", this.rowHeight);
        b.putFloat("offsetH", this.offsetY);
        b.putInt("textH", this.textHeight);
        b.putIntArray("textX", this.textXs);
        b.putBoolean("showText", this.showText);
        b.putInt("startIndex", this.startIndex);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        float x = event.getX();
        // Touch y is shifted by the band height so row 0 starts at the grid. A point in the band
        // returns false at once, and a down event rejected this way stops the view from receiving
        // the rest of that gesture.
        float y = event.getY() - this.offsetY;
        if (y < 0.0F) {
            return b;
        } else {
            boolean isSelected;
            // Action 1 is ACTION_UP and 2 is ACTION_MOVE. Any other action, ACTION_DOWN included,
            // returns true so the view keeps receiving the gesture.
            switch (event.getAction()) {
                case 1:
                    // Example, width 1000 with the band: a release at x 600, y 500 gives y 337,
                    // col 1, row 2 and index 5, the second button of the first header group.
                    int col = x > this.columnWidth ? 1 : 0;
                    int row = (int) Math.floor(y / this.rowHeight);
                    int index = row * 2 + col;
                    // only buttons (type 2) can be selected
                    if (index >= this.startIndex && index < this.items.length && this.items[index].type == 2) {
                        this.items[this.currentIndex].selected = false;
                        this.currentIndex = index;
                        // The previous selection was just cleared and was the only selected item,
                        // so this sets the new item to true in every case, including a second tap
                        // on the same button.
                        isSelected = !this.items[index].selected;
                        this.items[index].selected = isSelected;
                        if (this.listener != null) {
                            this.listener.onSelected(this.items[index].text);
                        }

                        // Replaces the band text with the chosen name, dropping any sub-area added
                        // by setArea.
                        this.selectedAreas.clear();
                        this.selectedAreas.trimToSize();
                        this.selectedAreas.add(this.items[index].text);
                    }

                    // Redraws even when the release hit a header, a spacer or an empty cell.
                    this.invalidate();
                    break;
                case 2:
                    break;
                default:
                    b = true;
            }

            return b;
        }
    }

    public void setArea(String area) {
        // Needs a prior touch selection, because selectedAreas is empty until then and get(0)
        // would throw IndexOutOfBoundsException; area must be non-null. "N" is swapped for a fixed
        // label. Each call appends to the current entry, e.g. "A" then "x" gives "A x", and a
        // further "y" gives "A x y". No invalidate is called, so the text appears at the next
        // redraw.
        if (area.equals("N")) {
            area = "所有地區";
        }

        String mainArea = (String) this.selectedAreas.get(0);
        this.selectedAreas.remove(0);
        this.selectedAreas.add(mainArea + " " + area);
    }

    public void setSelectionBarListener(SelectionBar3.SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelected(String area);
    }

    /**
     * Holds the fixed text and type, the layout values written by onMeasure and the selected flag
     * read by onDraw.
     */
    private final class SelectionItem {
        public RectF outerRect;
        public RectF innerRect;
        public int textX;
        public int textY;
        public int textWidth;
        public boolean selected;
        public String text;
        // 0 = spacer, 1 = header, 2 = selectable button
        public int type;

        public SelectionItem(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }
}
