/*
 * Keeps the layout square by measuring it at its resolved width in both directions, whatever
 * height its parent offers.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sizes are resolved from the parent specs with a minimum of zero and stored first, so
        // getMeasuredWidth can read them.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        int childHeightSize = getMeasuredHeight();


        // The height spec is replaced by the exact width spec. Children are then measured in a
        // square as wide as the view.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        // 高度和宽度一样

        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
