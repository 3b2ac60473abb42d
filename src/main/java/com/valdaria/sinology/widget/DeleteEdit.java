/*
 * Text field that shows a search icon on its right while empty and a clear icon once it has text.
 * A text watcher switches the icon after every edit, and tapping the clear icon empties the field,
 * which switches it back.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valdaria.sinology.R;

public class DeleteEdit extends EditText implements View.OnFocusChangeListener {
    private Context context;
    private Drawable search, clear;

    public DeleteEdit(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DeleteEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public DeleteEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Loads both icons once, then hooks the watcher and sets the starting icon.
     */
    private void init(){
        search = context.getResources().getDrawable(R.drawable.icon_search);
        clear = context.getResources().getDrawable(R.drawable.icon_clear);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including the clearing done in onTouchEvent, so the icon
            // always matches the current length.
            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        setDrawable();
    }
    private void setDrawable() {
        if (length() == 0)
            setCompoundDrawablesWithIntrinsicBounds(null, null, search, null);
        else
            setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
    }

    /**
     * Clears the text when a finger lifts inside the icon area, then still passes the event on for
     * normal handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (clear != null&&event.getAction()==MotionEvent.ACTION_UP) {
             boolean isInnerWidth, isInnerHeight;
            int iconHeight;
            int x = (int) event.getX();
             // The span between getTotalPaddingRight and getPaddingRight is the right drawable
             // plus its padding, so only x inside the icon column counts.
             isInnerWidth = (x > (getWidth() - getTotalPaddingRight())) &&
                    (x < (getWidth() - getPaddingRight()));
            // Before the clear icon has been shown its bounds are empty, so no tap matches.
            iconHeight = clear.getBounds().height();
            int y = (int) event.getY();
            // Treats the icon as vertically centered, e.g. height 100 and icon height 40 accept y
            // between 30 and 70.
            int distance = (getHeight() - iconHeight) / 2;
             isInnerHeight = (y > distance && y <
                    (distance + iconHeight));
            if (isInnerWidth && isInnerHeight)
                setText("");
        }
        return super.onTouchEvent(event);
    }

    protected void finalize() throws Throwable {
        super.finalize();

    }

    /**
     * On focus it restores the icon that fits the text; on focus loss it removes the right icon.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            setDrawable();
        else
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

}
