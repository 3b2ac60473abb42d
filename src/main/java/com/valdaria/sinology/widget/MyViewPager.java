package com.valdaria.sinology.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off: with setCanScroll(false) touches are neither
 * intercepted nor handled, so pages change only through setCurrentItem.
 */
public class MyViewPager extends ViewPager {

    private boolean canScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is off, super never runs, so the pager starts no drag and child views keep
        // every touch.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This returns false on DOWN, so the touch passes to the views behind the pager.
        return canScroll && super.onTouchEvent(ev);
    }
}
