/*
 * Fills HomePageFragment's recyclerView and reflush from the given view by id, failing when a view
 * is missing or of the wrong type, and loads the divider drawable into line. unbind clears both
 * view fields and drops the target, so a second call throws; line is left set.
 */
package com.valdaria.sinology.ui.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class HomePageFragment_ViewBinding implements Unbinder {
  private HomePageFragment target;

  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fh_recycler, "field 'recyclerView'", RecyclerView.class);
    target.reflush = Utils.findRequiredViewAsType(source, R.id.id_swipe_ly, "field 'reflush'", SwipeRefreshLayout.class);
    target.line = ContextCompat.getDrawable(source.getContext(), R.drawable.recycler_line_divider_black);
  }

  @Override
  public void unbind() {
    HomePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.reflush = null;
  }
}
