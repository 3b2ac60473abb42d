/*
 * Binds a RankRecAdapter.ItemHolder to its row view. The constructor looks up four required child
 * views by id and stores them in the holder's fields. It then loads five drawables through the row
 * view's context into the holder. unbind later clears the view references; it may run only once
 * per binding.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class RankRecAdapter$ItemHolder_ViewBinding implements Unbinder {
  private RankRecAdapter.ItemHolder target;

  public RankRecAdapter$ItemHolder_ViewBinding(RankRecAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing from the row layout, or the view has another
    // type, the lookup throws, quoting the field name given here.
    target.rankItemOneNcount = Utils.findRequiredViewAsType(source, R.id.rank_item_one_ncount, "field 'rankItemOneNcount'", ImageView.class);
    target.rankItemOneTcount = Utils.findRequiredViewAsType(source, R.id.rank_item_one_tcount, "field 'rankItemOneTcount'", TextView.class);
    target.rankItemTwo = Utils.findRequiredViewAsType(source, R.id.rank_item_two, "field 'rankItemTwo'", TextView.class);
    target.rankItemThree = Utils.findRequiredViewAsType(source, R.id.rank_item_three, "field 'rankItemThree'", TextView.class);
    // The drawables come from the row view's own context, so they follow that context's resources
    // and theme.
    Context context = source.getContext();
    target.gold = ContextCompat.getDrawable(context, R.drawable.jin_paihang);
    target.silver = ContextCompat.getDrawable(context, R.drawable.yin_paihang);
    target.copper = ContextCompat.getDrawable(context, R.drawable.tong_paihang);
    target.pk = ContextCompat.getDrawable(context, R.drawable.pk);
    target.like = ContextCompat.getDrawable(context, R.drawable.zan_paihang);
  }

  @Override
  public void unbind() {
    RankRecAdapter.ItemHolder target = this.target;
    // A second unbind call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the four view fields are set to null; the drawable fields keep their values.
    target.rankItemOneNcount = null;
    target.rankItemOneTcount = null;
    target.rankItemTwo = null;
    target.rankItemThree = null;
  }
}
