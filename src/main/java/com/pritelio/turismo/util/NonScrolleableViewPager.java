/*
 * Gates a ViewPager's touch handling on one flag, so swipes reach the pager only while paging is
 * enabled.
 */
package com.pritelio.turismo.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setPagingEnabled(false); setCurrentItem still
 * changes the page.
 */
public class NonScrolleableViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until it is turned off.
     */
    private boolean pagingEnabled = true;

    public NonScrolleableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && skips super when paging is off, so the pager neither moves nor consumes the
        // touch.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches with the child views.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
