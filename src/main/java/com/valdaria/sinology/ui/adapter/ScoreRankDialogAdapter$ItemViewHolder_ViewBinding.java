/*
 * Finds the order, nickname and score text views of a score row by id and stores them on the
 * holder. Each lookup throws if its view is missing or has another type. unbind clears all three
 * and throws when called a second time.
 */
package com.valdaria.sinology.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class ScoreRankDialogAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ScoreRankDialogAdapter.ItemViewHolder target;

  public ScoreRankDialogAdapter$ItemViewHolder_ViewBinding(ScoreRankDialogAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.order = Utils.findRequiredViewAsType(source, R.id.order, "field 'order'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickname'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
  }

  @Override
  public void unbind() {
    ScoreRankDialogAdapter.ItemViewHolder target = this.target;
    // target is null after the first unbind, so a repeated call fails here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.order = null;
    target.nickname = null;
    target.score = null;
  }
}
