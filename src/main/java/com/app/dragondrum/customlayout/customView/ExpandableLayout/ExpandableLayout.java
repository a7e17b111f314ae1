package com.app.dragondrum.customlayout.customView.ExpandableLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout whose content can be expanded and collapsed. When expanded it measures like a
 * LinearLayout (vertical unless the XML says otherwise); when collapsed it is 0 high and its
 * content is cut off. Between the two its height is that full height times the expansion, which
 * runs from 0 to 1. It starts collapsed.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Told of each step of an expansion or collapse and of each change of state. view is the
     * layout's content, its first child, or the layout itself when it has none.
     */
    public interface OnExpandListener {
        /**
         * offset is the height in pixels now shown; expand tells which way it is moving.
         */
        void onExpandOffset(ExpandableLayout layout, View view, float offset, boolean expand);

        /**
         * Called once when the layout is asked to change its state, before any animation runs.
         * Asking for the state it already has does not call it.
         */
        void onToggle(ExpandableLayout layout, View view, boolean expanded);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private boolean expanded = false;
    private float expansion = 0f;
    private int fullHeight = 0;
    private ValueAnimator animator;
    private OnExpandListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Expands a collapsed layout and collapses an expanded one, animated.
     */
    public void toggleExpansion() {
        setExpanded(!expanded);
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    /**
     * Moves to the given state, animated only when asked and when the layout has already been laid
     * out; otherwise the new height applies at once. A running animation is stopped where it is
     * and the new one starts from there.
     */
    public void setExpanded(boolean expand, boolean animate) {
        boolean changed = expand != expanded;
        expanded = expand;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (changed && listener != null) {
            listener.onToggle(this, content(), expand);
        }

        float target = expand ? 1f : 0f;
        if (animate && ViewCompat.isLaidOut(this) && expansion != target) {
            animator = ValueAnimator.ofFloat(expansion, target);
            // A partly done change takes the same share of the full duration.
            animator.setDuration((long) (getResources().getInteger(android.R.integer.config_shortAnimTime) * Math.abs(target - expansion)));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setExpansion((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            setExpansion(target);
        }
    }

    private void setExpansion(float value) {
        expansion = value;
        requestLayout();
        if (listener != null) {
            listener.onExpandOffset(this, content(), fullHeight * value, expanded);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fullHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(fullHeight * expansion));
    }
}
