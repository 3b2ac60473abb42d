/*
 * Draws a flat horizontal progress bar: a light track across the whole view, then a green fill
 * covering the fraction pos / max from the left.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class TaskProgressView extends View {
    private Paint paint;
    /**
     * Starts at 3 of 5, so the bar shows three fifths filled until it is set otherwise.
     */
    private int max = 5;
    private int pos = 3;
    public TaskProgressView(Context context) {
        super(context);
        init();
    }

    public TaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        Rect generalRect = new Rect(0,0,width,height);
        // The fill width is width * pos / max, computed in double and truncated. At 300 px with 3
        // of 5 it is 180 px.
        Rect progressRect = new Rect(0,0,(int)(1.0 * width * pos /max),height);

        // The track is painted first so the fill covers its left part.
        paint.setColor(0xFFE4CD9D);
        canvas.drawRect(generalRect,paint);

        paint.setColor(0xFF3BBE75);
        canvas.drawRect(progressRect,paint);

    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Triggers a redraw at once. setMax does not, so a new maximum shows at the next redraw.
     */
    public void setProgress(int pos) {
        this.pos = pos;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
    }
}
