/*
 * Builds and shows a popup pinned to the bottom of the screen from one layout, in one of two
 * forms. One form is a grid of images with captions. The other is a pair of picture-source buttons
 * sharing one click listener. The setters must be called before showPopupWindow, because each call
 * inflates a new view and wires it with whatever images, captions, title and listeners are set at
 * that moment. While the popup is up, the host window fades to half opacity, and it fades back
 * when the popup is dismissed; this requires the context to be an Activity.
 */
package com.valdaria.sinology.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.widget.Adapter.GridViewAdapter;

/**
 * 底部弹出菜单,更加扩展性
 */
public class BottomPopupOption {

    //显示的类型
    public static final int SHOWPICTYPE = 0;
    /**
     * The values accepted by showPopupWindow.
     */
    public static final int SHOWGRIDVIEW = 1;
    /**
     * Images and captions are handed to GridViewAdapter when the grid form is shown.
     */
    private Drawable[] drawables;
    private String[] imgTxt;
    //确定列数,默认4
    private int numColumn = 4;
    //点击弹出菜单事件,对应ID
    private AdapterView.OnItemClickListener itemClickListener;
    //图片选择按钮点击事件
    private View.OnClickListener onClickListener1 = null;


    /**
     * Must be an Activity, because setWindowAlpa casts it to get the window.
     */
    private Context mContext;
    /**
     * Replaced by a new window on every showPopupWindow call.
     */
    private PopupWindow mPopupWindow;

    /**
     * A null title hides the title view.
     */
    private String mTitle;

    /**
     * 初始化函数
     */
    public BottomPopupOption(Context context) {
        this.mContext = context;
    }

    public BottomPopupOption(Context context, String title) {
        this.mContext = context;
        this.mTitle = title;
    }

    /**
     * 弹出菜单点击事件
     */
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Drawable[] getDrawables() {
        return drawables;
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables;
    }

    public void setImgTxt(String[] imgTxt){
        this.imgTxt=imgTxt;
    }

    public int getNumColumn() {
        return numColumn;
    }

    public void setNumColumn(int numColumn) {
        this.numColumn = numColumn;
    }

    /**
     * 设置图片点击事件监听
     */
    public void setOnClickListener1(View.OnClickListener onClickListener1) {
        this.onClickListener1 = onClickListener1;
    }

    /**
     * 添加GridView试图
     */
    private void addGridView(View view){
        // Shows the grid, hides the picture-choice row, and binds the grid to the current images,
        // captions and item listener.
        GridView gridView = (GridView) view.findViewById(R.id.catecory_view);
        LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.pic_select_liner);

        linearLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        TextView tv_popup_title = (TextView) view.findViewById(R.id.tv_popup_title);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mTitle != null) {
            tv_popup_title.setText(mTitle);
            tv_popup_title.setVisibility(View.VISIBLE);
        } else {
            tv_popup_title.setVisibility(View.GONE);
        }

        // Built at show time, so changes to images or captions after this only show on the next
        // showPopupWindow.
        GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext, drawables,imgTxt);

        gridView.setOnItemClickListener(itemClickListener);
        gridView.setAdapter(gridViewAdapter);
    }
    /**
     * 添加pic选择试图
     */
    private void addPicView(View view){
        GridView gridView = (GridView) view.findViewById(R.id.catecory_view);
        LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.pic_select_liner);

        linearLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        TextView tv_popup_title = (TextView) view.findViewById(R.id.tv_popup_title);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mTitle != null) {
            tv_popup_title.setText(mTitle);
            tv_popup_title.setVisibility(View.VISIBLE);
        } else {
            tv_popup_title.setVisibility(View.GONE);
        }
        Button photo_btn=(Button)view.findViewById(R.id.btn_camera_list);
        Button pic_btn=(Button)view.findViewById(R.id.btn_photo_list);
        // Both buttons share one listener, which has to tell them apart by the clicked view.
        photo_btn.setOnClickListener(onClickListener1);
        pic_btn.setOnClickListener(onClickListener1);
    }
    /**
     * 显示弹出图片选择框,通过type选择显示类型
     */
    public void showPopupWindow(int type) {
        // Any type other than the two constants skips both setup methods, so the layout shows with
        // its default visibility and no listeners.
        View view = LayoutInflater.from(mContext).inflate(R.layout.basetools_popup_bottom, null);
        if(type==SHOWGRIDVIEW)
            addGridView(view);
        else
        if(type==SHOWPICTYPE)
            addPicView(view);

        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or the back key, dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Every dismissal restores the window's full opacity.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });
        show(view);
    }

    /**
     * 在底部显示弹出菜单并调暗背景
     */
    private void show(View view) {
        // The guard stops the same window from being shown twice, but the dimming runs anyway.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    public void dismiss() {
        // Does nothing if no popup has been shown or it is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setWindowAlpa(boolean darken) {
        // ValueAnimator needs API 11 (Honeycomb), so older devices skip the fade.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;
        final Window window = ((Activity) mContext).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Sets dim-behind on the host window for the fade.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ValueAnimator animator;
        if (darken) {
            animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }

        // Over 400 ms, darkening goes from 1.0 to 0.5 and restoring from 0.5 to 1.0.
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) (animation.getAnimatedValue());
                // Each frame writes the animated value into the same layout params and reapplies
                // them to the window.
                lp.alpha = alpha;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }
}
