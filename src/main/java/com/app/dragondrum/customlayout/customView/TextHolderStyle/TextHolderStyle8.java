/*
 * Draws one row: a white background, an optional coloured side bar, an optional icon, a key label,
 * a divider along the bottom, and at the right a unit label, a value text and/or an arrow, chosen
 * by displayType. Both constructors set the configuration and then call initPaints. onMeasure lays
 * out every position when the size changes. It measures the free area between the key and the unit
 * or arrow, and splits a long value into two lines. It then reports that area to the listener and
 * writes the height into the layout params. onDraw only paints from these precomputed fields.
 * setValueText clears viewWidth to force the layout to run again.
 */
package com.app.dragondrum.customlayout.customView.TextHolderStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Styles;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.lang.ref.WeakReference;

public class TextHolderStyle8 extends View {
    /**
     * The text fields default to "" and both constructors replace null with "", so measuring and
     * drawing get a string.
     */
    private String key = "";
    private String unitKey = "";
    /**
     * Holds the two lines shown when the value is drawn over two rows; initPaints replaces it with
     * an empty two-slot array.
     */
    private String values[];
    private String valueText = "";

    private int viewWidth, viewHeight;

    /**
     * Selects what onDraw draws at the right: 0 unit, 1 value or arrow, 2 arrow, 3 value and
     * arrow.
     */
    private int displayType;
    private WeakReference<Bitmap> iconCache, arrowCache;


    private Paint valuePaint;

    private int keyX, iconS, arrowS;
    private int[] textY;
    private float baseDP;
    /**
     * multiLine is set by onMeasure or setValueText and decides whether drawValueText uses values
     * and textY.
     */
    private boolean showArrow, showIcon, showUnit, showSideBar, fullBreakline, multiLine;
    private int iconRes, arrowRes;


    private int iconX, iconY, keyY, lineX, arrowX, shadowY, unitX, textX, arrowY;
    private int sideBarW;
    /**
     * Width of the free area for the value text, between the key label and the unit or arrow.
     */
    private float workSpaceW;

    public String getValueText() {
        return valueText;
    }

    private OnWorkSpaceChangedListener workSpaceChangedListener;

    public void setWorkSpaceChangedListener(OnWorkSpaceChangedListener listener) {
        workSpaceChangedListener = listener;
    }


    /**
     * Rounds 15 × baseDP up, so a baseDP of 2.5 gives 37.5 and then 38 pixels.
     */
    private int getDP15() {
        return (int) Math.ceil(15 * getbaseDP());
    }

    private int getDP1() {
        return (int) Math.ceil(getbaseDP());
    }

    private int getDP5() {
        return (int) Math.ceil(5 * getbaseDP());
    }

    /**
     * baseDP is copied from GlobalState.scaleFactor in both constructors and read back from the
     * saved state.
     */
    private float getbaseDP() {


        return baseDP;
    }

    /**
     * Receives the left edge and the width of the free area each time onMeasure recomputes the
     * layout.
     */
    public interface OnWorkSpaceChangedListener {
        void onWorkSpaceChanged(float x, float weight);
    }

    /**
     * showIcon is not set here and stays false, and arrowRes stays 0, unlike the XML constructor.
     */
    public TextHolderStyle8(Context context,
                            int type,
                            int iconRes,
                            String key,
                            boolean showUnit,
                            String unitKey,
                            boolean showArrow,
                            boolean showSideBar,
                            int sideBarColor,
                            boolean fullBreakline,
                            OnWorkSpaceChangedListener workSpaceChangedListener) {
        super(context);

        this.iconRes = iconRes;
        this.showUnit = showUnit;
        this.unitKey = unitKey == null ? "" : unitKey;
        this.key = key == null ? "" : key;
        this.showArrow = showArrow;
        this.showSideBar = showSideBar;
        this.sideBarColor = sideBarColor;
        this.fullBreakline = fullBreakline;
        this.workSpaceChangedListener = workSpaceChangedListener;
        this.valueText = "";
        this.displayType = type;
        // The same default colours as the XML constructor uses.
        textColor = 0xFF333333;
        keyColor = 0xFF333333;

        // Must be set before initPaints, because the text sizes and the divider width are derived
        // from it.
        baseDP = GlobalState.scaleFactor;
        initPaints();
    }

    private int sideBarColor;

    private Paint backgroundPaint, sideBarPaint, linePaint, keyPaint;
    private int textColor;
    private int keyColor;

    public TextHolderStyle8(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index in the Styles.Styleables.TextHolderStyle8 array; showIcon
        // defaults to true here.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styles.Styleables.TextHolderStyle8, 0, 0);
        try {
            showUnit = a.getBoolean(3, false);
            showSideBar = a.getBoolean(5, false);
            showArrow = a.getBoolean(8, false);
            showIcon = a.getBoolean(13, true);
            fullBreakline = a.getBoolean(9, false);

            iconRes = a.getResourceId(1, R.drawable.splash_logo);
            arrowRes = a.getResourceId(2, R.drawable.icon_next);
            key = a.getString(0);
            key = key == null ? "" : key;


            unitKey = a.getString(4);
            unitKey = unitKey == null ? "" : unitKey;

            valueText = a.getString(10);
            valueText = valueText == null ? "" : valueText;

            sideBarColor = a.getColor(6, Color.WHITE);
            textColor = a.getColor(11, 0xFF333333);
            keyColor = a.getColor(12, 0xFF333333);

            displayType = a.getInteger(7, 0);


        } finally {
            a.recycle();
        }
        baseDP = GlobalState.scaleFactor;
        initPaints();
    }

    /**
     * Rebuilds every paint from the current fields and also resets values and textY, so any split
     * lines computed earlier are lost.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(15 * baseDP);
        valuePaint.setColor(textColor);
        // Type 0 draws only the unit with this paint: left-aligned at unitX, it ends exactly at
        // the right margin. Other types draw the value right-aligned, so it ends at textX.
        if (displayType == 0) {
            valuePaint.setTextAlign(Paint.Align.LEFT);
        } else {
            valuePaint.setTextAlign(Paint.Align.RIGHT);
        }


        keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyPaint.setTextSize(15 * baseDP);
        keyPaint.setColor(keyColor);
        keyPaint.setTextAlign(Paint.Align.LEFT);

        sideBarPaint = new Paint();
        sideBarPaint.setColor(sideBarColor);

        linePaint = new Paint();
        // The divider is one baseDP thick.
        linePaint.setStrokeWidth(baseDP);
        linePaint.setColor(0xFFd0d0d0);


        values = new String[2];
        textY = new int[2];
    }


    /**
     * Left edge of the free area: the end of the key text plus a 5-unit gap.
     */
    private float workSpaceX;

    private void drawValueText(Canvas canvas) {
        float textWidth;

        if (multiLine) {
            canvas.drawText(values[0], textX, textY[0], valuePaint);
            new StringBuilder("values").append(values[0]).append(" ").append(values[1]);
            // The first line is always drawn in full; only the second is measured and cut.
            textWidth = valuePaint.measureText(values[1]);
            if (textWidth > workSpaceW) {
                // estimate how many characters fit from the average character width
                float shouldCutIndex = textWidth / values[1].length();
                // The cut count comes from the average character width. For example, a
                // 20-character line measuring 400 px averages 20 px per character, so a 250-px
                // area gives 12 − 1 = 11 characters.
                shouldCutIndex = (int) (workSpaceW / shouldCutIndex) - 1;

                new StringBuilder().append(workSpaceW);
                new StringBuilder("values2 ").append(values[1].substring(0, (int) shouldCutIndex));
                canvas.drawText(values[1].substring(0, (int) shouldCutIndex), textX, textY[1], valuePaint);
            } else {
                canvas.drawText(values[1], textX, textY[1], valuePaint);
            }
        } else {
            // A single line is drawn on the key's baseline and cut by the same average-width
            // estimate.
            textWidth = valuePaint.measureText(valueText);
            if (textWidth > workSpaceW) {
                float shouldCutIndex = textWidth / valueText.length();
                shouldCutIndex = (int) (workSpaceW / shouldCutIndex) - 1;
                canvas.drawText(valueText.substring(0, (int) shouldCutIndex), textX, keyY, valuePaint);
            } else
                canvas.drawText(valueText, textX, keyY, valuePaint);
        }
    }

    private void drawArrow(Canvas canvas) {
        // Uses the same weak caching as the icon, at arrowS square; the recycle check protects a
        // scaled result that is the source itself.
        if (arrowCache == null || arrowCache.get() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), arrowRes);
            arrowCache = new WeakReference(Bitmap.createScaledBitmap(bitmap, arrowS, arrowS, false));
            if (bitmap != arrowCache.get()) {
                bitmap.recycle();
            }
        }
        canvas.drawBitmap(arrowCache.get(), arrowX, arrowY, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The white background covers the whole view on every draw.
            canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
            if (showSideBar)
                canvas.drawRect(0, 0, sideBarW, viewHeight, sideBarPaint);
            if (showIcon) {
                if (iconCache == null || iconCache.get() == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
                    iconCache = new WeakReference(Bitmap.createScaledBitmap(bitmap, iconS, iconS, false));
                    if (bitmap != iconCache.get()) {
                        bitmap.recycle();
                    }
                }
                canvas.drawBitmap(iconCache.get(), iconX, iconY, null);
            }


            // The key always starts at keyX, which onMeasure moved right of the icon when it is
            // shown.
            canvas.drawText(key, keyX, keyY, keyPaint);

            // The divider runs from lineX to the right edge along the bottom row, y = h. lineX is
            // 0 with fullBreakline and the 15-unit margin otherwise.
            canvas.drawLine(lineX, shadowY, viewWidth, shadowY, linePaint);


            // 0: unit, 1: value or arrow, 2: arrow, 3: value and arrow
            switch (displayType) {
                case 0:
                    if (showUnit)
                        canvas.drawText(unitKey, unitX, keyY, valuePaint);
                    break;
                case 1:
                    // With an empty value the slot shows the arrow, if enabled; otherwise the
                    // value text replaces the arrow.
                    if (valueText.isEmpty()) {
                        if (showArrow)
                            drawArrow(canvas);
                    } else drawValueText(canvas);
                    break;
                case 2:
                    if (showArrow)
                        drawArrow(canvas);
                    break;
                case 3:
                    drawValueText(canvas);
                    if (showArrow)
                        drawArrow(canvas);
                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Layout runs only on a size change; setValueText sets viewWidth to 0 to force it.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;

            // The icon is a third and the arrow a fifth of the height; a height of 150 gives a
            // 50-pixel icon at y 50 and a 30-pixel arrow at y 60.
            iconS = viewHeight / 3;
            iconCache = null;

            arrowS = viewHeight / 5;
            getDP1();
            int space = getDP5();
            int leftspace = getDP15();
            // The side bar takes the 5-unit gap as its width, or nothing when hidden.
            sideBarW = showSideBar ? space : 0;
            lineX = fullBreakline ? 0 : leftspace;
            iconX = leftspace;
            keyX = showIcon ? iconX + iconS + space : leftspace;

            // Type 2 always reserves an arrow slot at the right margin. Other types reserve it
            // only when showArrow is set, and otherwise put arrowX on the margin line.
            arrowX = displayType == 2 ?
                    viewWidth - arrowS - leftspace : showArrow ?
                    viewWidth - arrowS - leftspace :
                    viewWidth - leftspace;
            // The unit is measured with keyPaint, which has the same text size as valuePaint, so
            // the unit drawn from unitX ends at the right margin.
            unitX = showUnit ?
                    viewWidth - leftspace - (int) keyPaint.measureText(unitKey) :
                    viewWidth - leftspace;
            // textX is the right edge of the right-aligned value: 5 units left of the arrow, or at
            // the unit's left edge.
            textX = showArrow ?
                    arrowX - space : unitX;

            iconY = (viewHeight - iconS) / 2;
            arrowY = (viewHeight - arrowS) / 2;

            // baseline that centres the key text vertically
            keyY = (int) ((viewHeight - keyPaint.descent() + keyPaint.ascent()) / 2f - keyPaint.ascent());


            // The divider sits on the bottom edge of the measured height.
            shadowY = h;


            workSpaceX = keyX + keyPaint.measureText(key) + space;
            // The area ends 5 units before the unit when a unit is shown, and 5 units before
            // arrowX otherwise.
            workSpaceW = showUnit ? unitX - workSpaceX - space : arrowX - workSpaceX - space;



                if (valueText != null || valueText.length() > 0) {
                    // An explicit newline splits the value into values. The two baselines sit at
                    // 3/4 and 5/4 of keyY, so a keyY of 55 gives 41 and 68.
                    if (valueText.contains("\n")) {
                        multiLine = true;
                        textY[0] = keyY * 3 / 4;
                        textY[1] = keyY * 5 / 4;
                        values = valueText.split("\n");
                    } else {
                        // text too wide for one line: split it into two lines
                        float textWidth = valuePaint.measureText(valueText);
                        if (textWidth > workSpaceW) {
                            // A 30-character value 600 px wide in a 250-px area gives 11
                            // characters per line. The first line takes characters 0–10. Since 19
                            // remain, more than 11, the second line takes characters 11–21, and
                            // the rest is not shown.
                            float shouldCutIndex = textWidth / valueText.length();

                            shouldCutIndex = (int) (workSpaceW / shouldCutIndex) - 1;
                            if (shouldCutIndex > 0) {
                                values[0] = valueText.substring(0, (int) shouldCutIndex);
                                if ((valueText.length() - shouldCutIndex) > shouldCutIndex) {
                                    values[1] = valueText.substring((int) shouldCutIndex, (int) (shouldCutIndex + shouldCutIndex));
                                }
                                else {
                                    values[1] = valueText.substring((int) shouldCutIndex);
                                }
                            }
                            textY[0] = keyY * 3 / 4;
                            textY[1] = keyY * 5 / 4;

                            multiLine = true;
                        }
                    }
                }


                // The listener hears every recomputed layout, including the first one.
                if (workSpaceChangedListener != null)
                    workSpaceChangedListener.onWorkSpaceChanged(workSpaceX, workSpaceW);



            // The height is written into LinearLayout or RelativeLayout params. setLayoutParams
            // requests another layout, which skips this block when the size comes back unchanged.
            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) getLayoutParams();
                layoutParams.height = viewHeight;
                this.setLayoutParams(layoutParams);
            } else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.height = viewHeight;
                this.setLayoutParams(layoutParams);
            }
        }
        setMeasuredDimension(w, h);
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads back every key written by onSaveInstanceState. Since viewWidth and viewHeight are
        // restored, a measure at the same size keeps these positions instead of recomputing them.
        // The bitmap caches are rebuilt on the next draw.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;

            viewWidth = b.getInt("vWidth");
            viewHeight = b.getInt("vHeight");
            iconRes = b.getInt("icon_src");
            arrowRes = b.getInt("arrow_src");

            key = b.getString("key");
            unitKey = b.getString("unitKey");
            valueText = b.getString("valueText");

            sideBarColor = b.getInt("sideBarColor");
            textColor = b.getInt("textColor");
            keyColor = b.getInt("keyColor");
            displayType = b.getInt("displayType");

            showArrow = b.getBoolean("showArrow");
            showUnit = b.getBoolean("showUnit");
            showSideBar = b.getBoolean("showSideBar");
            showIcon = b.getBoolean("showIcon");
            fullBreakline = b.getBoolean("fullBreakline");

            workSpaceX = b.getFloat("workSpaceX");
            workSpaceW = b.getFloat("workSpaceW");

            keyX = b.getInt("keyX");
            keyY = b.getInt("keyY");
            unitX = b.getInt("unitX");
            shadowY = b.getInt("shadowY");
            arrowX = b.getInt("arrowX");
            textX = b.getInt("textX");
            lineX = b.getInt("lineX");
            iconX = b.getInt("iconX");
            iconY = b.getInt("iconY");
            iconS = b.getInt("iconS");
            arrowS = b.getInt("arrowS");
            arrowY = b.getInt("arrowY");
            sideBarW = b.getInt("sideBarW");
            multiLine = b.getBoolean("multiLine");
            // Text sizes and the divider width come from baseDP, so it must be set before the
            // paints are rebuilt. values and textY come after initPaints, which resets them.
            baseDP = b.getFloat("DP1");
            initPaints();
            values = b.getStringArray("values");
            textY = b.getIntArray("textY");
            // The parent's state is unwrapped before it is handed to super.
            state = b.getParcelable("superState");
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
        bundle.putInt("icon_src", iconRes);
        bundle.putInt("arrow_src", arrowRes);
        bundle.putString("key", key);
        bundle.putString("unitKey", unitKey);
        bundle.putString("valueText", valueText);
        bundle.putStringArray("values", values);
        bundle.putInt("sideBarColor", sideBarColor);
        bundle.putInt("textColor", textColor);
        bundle.putInt("keyColor", keyColor);
        bundle.putInt("displayType", displayType);

        bundle.putBoolean("showArrow", showArrow);
        bundle.putBoolean("showUnit", showUnit);
        bundle.putBoolean("showSideBar", showSideBar);
        bundle.putBoolean("showIcon", showIcon);
        bundle.putBoolean("fullBreakline", fullBreakline);

        bundle.putFloat("workSpaceX", workSpaceX);
        bundle.putFloat("workSpaceW", workSpaceW);

        bundle.putInt("keyX", keyX);
        bundle.putInt("keyY", keyY);
        bundle.putInt("unitX", unitX);
        bundle.putInt("shadowY", shadowY);
        bundle.putInt("arrowX", arrowX);
        bundle.putInt("textX", textX);
        bundle.putIntArray("textY", textY);
        bundle.putInt("lineX", lineX);
        bundle.putInt("iconX", iconX);
        bundle.putInt("iconY", iconY);
        bundle.putInt("iconS", iconS);
        bundle.putInt("arrowS", arrowS);
        bundle.putInt("arrowY", arrowY);
        bundle.putInt("sideBarW", sideBarW);
        bundle.putBoolean("multiLine", multiLine);
        bundle.putFloat("DP1", baseDP);

        return bundle;
    }

    /**
     * Changes only the value and unit colour and does not redraw; a later initPaints call, as on
     * restore, sets it back to textColor.
     */
    public void setColor(int color) {
        valuePaint.setColor(color);
    }

    /**
     * The key width feeds keyX-based positions and the free area in onMeasure, which recomputes
     * only on a size change, and no redraw is requested here.
     */
    public void setKey(String title) {
        this.key = title;
    }

    /**
     * Redraws at once, but arrowX and textX were computed in onMeasure with the previous flag.
     */
    public void setShowArrow(boolean show) {
        this.showArrow = show;
        invalidate();
    }

    /**
     * Null is ignored. Text with a newline switches to two lines here. Other text goes back to one
     * line and is measured against the free area again in onMeasure, which splits it if too wide.
     */
    public void setValueText(String value) {
        if (value != null)
        {
            if (value.contains("\n")) {
                multiLine = true;
                // These baselines use the current keyY, so before the first layout they are based
                // on 0.
                textY[0] = keyY * 3 / 4;
                textY[1] = keyY * 5 / 4;
                values = value.split("\n");
            } else {
                // onMeasure runs its split again only for a new size, so viewWidth is cleared
                multiLine = false;
                viewWidth = 0;
                requestLayout();
            }
            // Stored in both branches; the newline branch requests no layout, so the free area
            // stays as it was.
            valueText = value;

            invalidate();
        }
    }

}
