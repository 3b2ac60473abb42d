package com.valdaria.sinology.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

/**
 * Binds the index list and the content list by id; a missing id fails at bind time with the field
 * name in the message.
 */
public class IReadFrament_ViewBinding implements Unbinder {
  private IReadFrament target;

  @UiThread
  public IReadFrament_ViewBinding(IReadFrament target, View source) {
    this.target = target;

    target.mIndex = Utils.findRequiredViewAsType(source, R.id.recycle_index, "field 'mIndex'", RecyclerView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycle_content, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    IReadFrament target = this.target;
    // unbind may run once. A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment's views be released once its view is destroyed.
    target.mIndex = null;
    target.mRecycler = null;
  }
}
