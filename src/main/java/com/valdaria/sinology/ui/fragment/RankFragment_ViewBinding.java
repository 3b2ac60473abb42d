/*
 * Generated by ButterKnife for RankFragment: the constructor assigns its four view fields by id
 * from the given root view, and unbind sets them back to null.
 */
package com.valdaria.sinology.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  @UiThread
  public RankFragment_ViewBinding(RankFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the layout or the view has another type; the quoted
    // text names the field in that error.
    target.topOne = Utils.findRequiredViewAsType(source, R.id.top_rank_one, "field 'topOne'", TextView.class);
    target.topTwo = Utils.findRequiredViewAsType(source, R.id.top_rank_two, "field 'topTwo'", TextView.class);
    target.topThree = Utils.findRequiredViewAsType(source, R.id.top_rank_three, "field 'topThree'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fm_rank_recycle, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RankFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topOne = null;
    target.topTwo = null;
    target.topThree = null;
    target.recyclerView = null;
  }
}
