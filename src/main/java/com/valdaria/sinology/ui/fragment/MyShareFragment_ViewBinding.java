/*
 * Binds MyShareFragment's RecyclerView by the id recycle_content, and its divider drawable from
 * the source view's context. unbind clears the stored target and the RecyclerView field but leaves
 * the drawable set. A second call throws IllegalStateException because the target is already null.
 */
package com.valdaria.sinology.ui.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class MyShareFragment_ViewBinding implements Unbinder {
    private MyShareFragment target;

    public MyShareFragment_ViewBinding(MyShareFragment target, View source) {
        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycle_content, "field 'mRecycler'", RecyclerView.class);
        target.line = ContextCompat.getDrawable(source.getContext(), R.drawable.recycler_line_divider_black);
    }

    @Override
    public void unbind() {
        MyShareFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycler = null;
    }
}
