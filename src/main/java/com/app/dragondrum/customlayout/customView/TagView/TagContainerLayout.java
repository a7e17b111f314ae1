/*
 * Builds a row-wrapped set of TagView children from a list of strings. The setters only store
 * values, converting dp numbers to pixels at once. setTags then copies the stored style into each
 * new TagView, so a setter called after it changes no existing tag; setBorderColor is the only
 * setter that redraws. onMeasure and onLayout walk the visible children with the same wrap rule,
 * the first adding up row widths and heights and the second placing each child, so the two must
 * stay in step. onDraw adds a one-pixel frame around the whole layout.
 */
package com.app.dragondrum.customlayout.customView.TagView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays out a row of TagViews, starting a new row when the next tag would not fit in the width.
 * Plain numbers given to the setters (intervals, border radius, text lift) are in dp; padding and
 * text size are in pixels, as read from dimension resources. Styles apply to the tags made by the
 * next setTags call.
 */
public class TagContainerLayout extends ViewGroup {
    /**
     * setTheme value that keeps the colours set on this layout.
     */
    public static final int THEME_NONE = -1;

    /**
     * Either THEME_NONE or a style resource id; read only inside setTags.
     */
    private int theme = THEME_NONE;
    /**
     * Gap in pixels between neighbouring tags on one row. The measure and layout passes truncate
     * it to an int, so 10.6 px gives a 10 px gap.
     */
    private float horizontalInterval;
    private float verticalInterval;
    private int tagBackgroundColor;
    private int tagBackgroundActiveColor;
    private int tagBorderColor;
    /**
     * Pixels; each TagView caps it at half its own height.
     */
    private float tagBorderRadius;
    private int tagTextColor;
    private int tagTextActiveColor;
    /**
     * Pixels on each side of the text, so it is added twice to a tag's width; tagVerticalPadding
     * is added twice to its height.
     */
    private int tagHorizontalPadding;
    private int tagVerticalPadding;
    private float tagTextSize;
    /**
     * Pixels; TagView subtracts it from the text baseline, so a positive value moves the text up.
     */
    private float tagBdDistance;
    private int borderColor;
    private int rippleColor;
    /**
     * Passed to each tag, where it replaces the alpha of rippleColor when the ripple is drawn.
     */
    private int rippleAlpha;
    private int rippleDuration;
    private boolean isTagViewClickable;
    private TagView.OnTagClickListener onTagClickListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup normally skips onDraw; without this the frame would never be painted.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * THEME_NONE uses the tag colours set here. Any other value is a style resource whose
     * android:textColor and android:colorBackground become the tags' text and background colours,
     * active or not.
     */
    public void setTheme(int theme) {
        // Nothing is redrawn or laid out here; the theme is read when setTags builds the next
        // tags.
        this.theme = theme;
    }

    public void setHorizontalInterval(float dp) {
        horizontalInterval = DensityUtils.dpToPx(getContext(), dp);
    }

    public void setVerticalInterval(float dp) {
        verticalInterval = DensityUtils.dpToPx(getContext(), dp);
    }

    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setTagBackgroundActiveColor(int color) {
        tagBackgroundActiveColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setTagBorderRadius(float dp) {
        tagBorderRadius = DensityUtils.dpToPx(getContext(), dp);
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagTextActiveColor(int color) {
        tagTextActiveColor = color;
    }

    public void setTagHorizontalPadding(int px) {
        tagHorizontalPadding = px;
    }

    public void setTagVerticalPadding(int px) {
        tagVerticalPadding = px;
    }

    public void setTagTextSize(float px) {
        tagTextSize = px;
    }

    public void setTagBdDistance(float dp) {
        tagBdDistance = DensityUtils.dpToPx(getContext(), dp);
    }

    /**
     * Colour of the line drawn around the whole layout.
     */
    public void setBorderColor(int color) {
        borderColor = color;
        // The frame is painted by this layout from borderColor on each draw, so a redraw is
        // enough; the tags keep their own borderColor.
        invalidate();
    }

    public void setRippleColor(int color) {
        rippleColor = color;
    }

    /**
     * 0 to 255; values outside are held to that range when drawn.
     */
    public void setRippleAlpha(int alpha) {
        rippleAlpha = alpha;
    }

    /**
     * Milliseconds; 0 shows no ripple.
     */
    public void setRippleDuration(int duration) {
        rippleDuration = duration;
    }

    /**
     * When true, a tap on a tag switches it between active and not and tells the listener.
     */
    public void setIsTagViewClickable(boolean clickable) {
        isTagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        setTags(tags, null);
    }

    /**
     * Replaces the tags. selected, when given, holds for each tag whether it starts active.
     */
    public void setTags(List<String> tags, List<Boolean> selected) {
        // Old tags and their click listeners are discarded, so each call starts from an empty
        // layout.
        removeAllViews();
        int themeTextColor = 0;
        int themeBackgroundColor = 0;
        if (theme != THEME_NONE) {
            // TypedArray entries follow the order of the requested array: index 0 is
            // colorBackground and index 1 is textColor, which is why the reads below use 1 for
            // text and 0 for background. An attribute the style lacks falls back to the colour set
            // on this layout.
            TypedArray a = getContext().obtainStyledAttributes(theme, new int[]{android.R.attr.colorBackground, android.R.attr.textColor});
            themeTextColor = a.getColor(1, tagTextColor);
            themeBackgroundColor = a.getColor(0, tagBackgroundColor);
            // The TypedArray must not be read after recycle, so both colours are copied out first.
            a.recycle();
        }
        for (int i = 0; i < tags.size(); i++) {
            TagView tag = new TagView(getContext(), tags.get(i));
            // A missing or short selected list, or a null entry, leaves a tag inactive. For three
            // tags and selected [true], only the first starts active.
            tag.active = selected != null && i < selected.size() && Boolean.TRUE.equals(selected.get(i));
            // Under a theme the active and inactive colours are equal, so toggling a tag changes
            // no colour.
            if (theme != THEME_NONE) {
                tag.textColor = themeTextColor;
                tag.textActiveColor = themeTextColor;
                tag.backgroundColor = themeBackgroundColor;
                tag.backgroundActiveColor = themeBackgroundColor;
            } else {
                tag.textColor = tagTextColor;
                tag.textActiveColor = tagTextActiveColor;
                tag.backgroundColor = tagBackgroundColor;
                tag.backgroundActiveColor = tagBackgroundActiveColor;
            }
            tag.borderColor = tagBorderColor;
            // Every tag gets a 1 dp border; no setter changes its width.
            tag.borderWidth = DensityUtils.dpToPx(getContext(), 1);
            tag.borderRadius = tagBorderRadius;
            tag.horizontalPadding = tagHorizontalPadding;
            tag.verticalPadding = tagVerticalPadding;
            tag.textSize = tagTextSize;
            tag.bdDistance = tagBdDistance;
            tag.rippleColor = rippleColor;
            tag.rippleAlpha = rippleAlpha;
            tag.rippleDuration = rippleDuration;
            // setOnClickListener also marks the tag clickable, which TagView's touch handler
            // checks before starting a ripple. Without this branch, tags neither toggle nor
            // ripple.
            if (isTagViewClickable) {
                // The position in the list given to setTags, copied into a final local so the
                // listener can capture it.
                final int position = i;
                tag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagView clicked = (TagView) v;
                        clicked.active = !clicked.active;
                        // Only colours depend on active, not size, so a redraw without relayout is
                        // enough.
                        clicked.invalidate();
                        if (onTagClickListener != null) {
                            onTagClickListener.onTagClick(position, clicked.getText());
                        }
                    }
                });
            }
            addView(tag);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every tag stays on one row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Each tag is measured at its natural size with no limit, so a tag wider than the
            // available width is not shrunk; it takes a row to itself.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The gap goes only between tags on the same row, never before the first one.
            int gap = rowWidth > 0 ? (int) horizontalInterval : 0;
            // Worked example: available 300, interval 10, tag widths 120, 120, 100. The second tag
            // gives 120 + 10 + 120 = 250, which fits. The third would give 360, so the row of 250
            // is closed and a new row starts at 100. The rowWidth > 0 test keeps a lone oversize
            // tag from opening an empty row.
            if (rowWidth > 0 && rowWidth + gap + w > available) {
                widest = Math.max(widest, rowWidth);
                height += rowHeight;
                rows++;
                rowWidth = w;
                rowHeight = child.getMeasuredHeight();
            } else {
                rowWidth += gap + w;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
        // Closes the last row. With no visible children nothing is added, and only the padding
        // remains.
        if (rowWidth > 0) {
            widest = Math.max(widest, rowWidth);
            height += rowHeight;
            rows++;
        }
        if (rows > 1) {
            // In the example above, the two rows give both row heights plus one vertical interval.
            height += (int) verticalInterval * (rows - 1);
        }

        // resolveSize gives the spec size under EXACTLY, the smaller of wanted and allowed under
        // AT_MOST, and the wanted size under UNSPECIFIED.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this layout's own coordinates, so the right limit is its width
        // less the right padding.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same wrap rule as onMeasure: x already includes the gap after the
            // previous tag, so x + w > right matches rowWidth + gap + w > available when the final
            // width equals the measured one. The x > left padding test always places a row's first
            // tag, even if it overflows.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                // The next row starts below the tallest tag of the finished row, plus the vertical
                // gap.
                y += rowHeight + (int) verticalInterval;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + (int) horizontalInterval;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke width of 0 draws a one-pixel line.
        borderPaint.setColor(borderColor);
        // The rectangle is inset by one pixel so the right and bottom lines fall inside the view's
        // bounds.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
