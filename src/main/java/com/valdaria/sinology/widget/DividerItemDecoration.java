/*
 * Draws a divider drawable under every visible RecyclerView item, spanning the list's inner width.
 * It is drawn in onDrawOver, so it sits on top of the items.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable mDivider;

    public DividerItemDecoration(Context context)
    {
        mDivider=context.getResources().getDrawable(R.drawable.recycler_line_divider);
    }

    /**
     * The context argument is unused here; the given drawable is used as it is.
     */
    public DividerItemDecoration(Context context, Drawable mDivider){
        this.mDivider = mDivider;
    }

    /**
     * Adds no item offsets, so each line is drawn over whatever lies just below its child.
     */
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and takes the drawable's intrinsic height, so
            // a drawable without one draws nothing.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
