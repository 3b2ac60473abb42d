/*
 * Shows a full-width popup pinned to the bottom of the screen from a fixed delete-dialog layout.
 * Callers can look up its views and dismiss it. getPopupWindow must run first, or findViewById
 * returns null and dismiss does nothing, and each call replaces the popup held before.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valdaria.sinology.R;

public class PopupWindowUtils {

    private Context mContext;
    private PopupWindow popupWindow;
    private View result;

    public PopupWindowUtils(Context context) {
        this.mContext = context;
    }

    public void getPopupWindow(View contentView, int layoutId ) {
        result = LayoutInflater.from(mContext).inflate(R.layout.pop_delete_dlg, null);
        popupWindow = new PopupWindow(result);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.anim_popup_bottombar);
        // The anchor view only provides the window to attach to; the popup is placed at the bottom
        // with no offset.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM,0,0);
    }

    public View findViewById(int resId){
        // Lookups go to the most recently inflated popup content.
        return (result == null)? null : result.findViewById(resId);
    }

    public void dismiss(){
        if(popupWindow == null) return;
        popupWindow.dismiss();
    }
}
