/*
 * Binds the seven views of a comment row to the fields of CommentRecAdapter.ItemViewHolder, and
 * clears them again. The constructor looks up each view by id under the given root and fails if a
 * view is absent or has another type. unbind nulls every field and may run only once.
 */
package com.valdaria.sinology.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentRecAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CommentRecAdapter.ItemViewHolder target;

  public CommentRecAdapter$ItemViewHolder_ViewBinding(CommentRecAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup names its field in the message, so a missing or mistyped view in the layout
    // reports which holder field it was meant for.
    target.head = Utils.findRequiredViewAsType(source, R.id.fh_head_iv, "field 'head'", CircleImageView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.fh_content_tv, "field 'contentTv'", TextView.class);
    target.voiceTv = Utils.findRequiredViewAsType(source, R.id.fh_voice_tv, "field 'voiceTv'", TextView.class);
    target.likeTv = Utils.findRequiredViewAsType(source, R.id.fh_like_tv, "field 'likeTv'", TextView.class);
    target.plTv = Utils.findRequiredViewAsType(source, R.id.fh_pl_tv, "field 'plTv'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.fhi_username, "field 'userName'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.fhi_time, "field 'time'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentRecAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.contentTv = null;
    target.voiceTv = null;
    target.likeTv = null;
    target.plTv = null;
    target.userName = null;
    target.time = null;
  }
}
