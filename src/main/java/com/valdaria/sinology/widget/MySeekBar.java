/*
 * Seek bar for display only: touch events are refused, so progress changes only when code sets it.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        // Passes the platform seek bar style so instances inflated from XML look like a standard
        // seek bar.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 忽略触摸事件，用户无法拖动滑块
    	 return false;
    }
}
