/*
 * Loads the save and edit_nickname drawables into a MyFragment's save and edit fields from a
 * Context. The View-based constructor only passes on the view's context, and unbind has nothing to
 * release.
 */
package com.valdaria.sinology.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.valdaria.sinology.R;

/**
 * 我的
 */
public class MyFragment_ViewBinding implements Unbinder {

    @Deprecated
    public MyFragment_ViewBinding(MyFragment fragment, View view) {
        this(fragment, view.getContext());
    }

    public MyFragment_ViewBinding(MyFragment target, Context context) {
        target.save = ContextCompat.getDrawable(context, R.drawable.save);
        target.edit =  ContextCompat.getDrawable(context, R.drawable.edit_nickname);
    }

    @Override
    public void unbind() {
    }

}
