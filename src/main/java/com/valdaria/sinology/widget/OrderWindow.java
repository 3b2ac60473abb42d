/*
 * Wraps a popup inflated from pop_order and shows it just above an anchor view. The constructor
 * measures the content once, so show can put the popup's right edge at the anchor's horizontal
 * centre and its bottom edge at the anchor's top.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdaria.sinology.R;

public class OrderWindow {

    private PopupWindow popupWindow;

    private int popupHeight;

    private int popupWidth;

    public OrderWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_order, null);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Zero specs are unspecified, so this gives the content's natural size before it is ever
        // shown.
        contentView.measure(0, 0);
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();

    }

    public void show(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        // Screen coordinates, e.g. anchor at x 100 and 200 wide with a 150 wide popup gives x =
        // 100 + 100 - 150 = 50.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - popupWidth , location[1] - popupHeight );
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

}
