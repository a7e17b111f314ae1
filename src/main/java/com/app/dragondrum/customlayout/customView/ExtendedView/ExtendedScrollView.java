/*
 * Reports when the vertical scroll position crosses a fixed threshold, not every scroll step.
 * onScrollChanged compares the new y with threshold and flips isScrolledDown only on a crossing,
 * then tells the listener which side the view is now on.
 */
package com.app.dragondrum.customlayout.customView.ExtendedView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ExtendedScrollView extends ScrollView {
    public ExtendedScrollView(Context context) {
        super(context);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts false, so if the first scroll event already has y above threshold, the listener is
     * told true.
     */
    private boolean isScrolledDown;
    public ScrollDirectionListener listener = null;

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener, the flag is not updated either. The comparisons are strict: with
        // threshold 100, scrolling 0→150 reports true once, 150→120 and 120→100 report nothing,
        // and 100→50 reports false.
        if (listener != null) {
            if (isScrolledDown) {
                if (y < threshold) {
                    isScrolledDown = false;
                    listener.onDirectionChanged(isScrolledDown);}
            } else {
                if (y > threshold) {
                    isScrolledDown = true;
                    listener.onDirectionChanged(isScrolledDown);}
            }
        }
    }

    public float threshold = 0;

    public interface ScrollDirectionListener {
        void onDirectionChanged(boolean isDown);
    }

}
