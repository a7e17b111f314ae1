/*
 * A ViewPager that ignores swipes unless paging has been switched on through
 * setPagingEnabled(true); while the flag is false, both touch hooks return false without passing
 * the event to ViewPager.
 */
package com.app.dragondrum.customlayout.customView.ViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

        /**
         * Starts false, so a newly created or inflated pager does not page by touch.
         */
        private boolean pagingEnabled = false;

        public CustomViewPager(Context context) {
                super(context);
        }

        public CustomViewPager(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
                return pagingEnabled && super.onInterceptTouchEvent(event);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
                return pagingEnabled && super.onTouchEvent(event);
        }

        public void setPagingEnabled(boolean b) {
                pagingEnabled = b;
        }
}
