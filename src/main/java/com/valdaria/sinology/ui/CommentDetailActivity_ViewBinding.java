/*
 * Binds CommentDetailActivity's views, colours and drawables from a root view and later releases
 * them. The constructor looks up each required view by id, casts it to the field's type, and
 * attaches debounced click listeners that all forward to target.onClick. The four clickable views
 * are also held in this object's fields so that unbind can detach their listeners. unbind clears
 * every view field on the target and can succeed only once, because it nulls target and a second
 * call throws.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private CommentDetailActivity target;

  /**
   * view7f0800f0 and the three fields below keep the clickable views so that unbind can remove
   * their listeners.
   */
  private View view7f0800f0;

  private View view7f0800ee;

  private View view7f0800ed;

  private View view7f0801b3;

  @UiThread
  public CommentDetailActivity_ViewBinding(CommentDetailActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set or
    // the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentDetailActivity_ViewBinding(final CommentDetailActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found first, then cast into the target field and given
    // a listener.
    View view;
    target.headImg = Utils.findRequiredViewAsType(source, R.id.fcd_head_iv, "field 'headImg'", CircleImageView.class);
    target.usertv = Utils.findRequiredViewAsType(source, R.id.fcd_user_tv, "field 'usertv'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.fcd_date_tv, "field 'date'", TextView.class);
    target.contentv = Utils.findRequiredViewAsType(source, R.id.fcd_content_tv, "field 'contentv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fcd_topl_tv, "field 'topltv' and method 'onClick'");
    target.topltv = Utils.castView(view, R.id.fcd_topl_tv, "field 'topltv'", TextView.class);
    view7f0800f0 = view;
    // The debouncing listener drops a click that comes in before the previous one has been
    // handled, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fcd_pl_tv, "field 'pltv' and method 'onClick'");
    target.pltv = Utils.castView(view, R.id.fcd_pl_tv, "field 'pltv'", TextView.class);
    view7f0800ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fcd_like_tv, "field 'liketv' and method 'onClick'");
    target.liketv = Utils.castView(view, R.id.fcd_like_tv, "field 'liketv'", TextView.class);
    view7f0800ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fcd_reclerview, "field 'recyclerView'", RecyclerView.class);
    target.nav = Utils.findRequiredViewAsType(source, R.id.nav_layout, "field 'nav'", LinearLayout.class);
    target.plxs_tv = Utils.findRequiredViewAsType(source, R.id.pl_xianshi, "field 'plxs_tv'", ImageView.class);
    // This view gets only a click listener and no target field, so unbind detaches its listener
    // but has nothing to null on the target.
    view = Utils.findRequiredView(source, R.id.nav_bak, "method 'onClick'");
    view7f0801b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Colours and drawables come from the root view's context and are not cleared by unbind.
    Context context = source.getContext();
    target.txtBlack = ContextCompat.getColor(context, R.color.txt_black);
    target.txtOrange = ContextCompat.getColor(context, R.color.orange);
    target.grayLike = ContextCompat.getDrawable(context, R.drawable.dianzan_wo);
    target.readLike = ContextCompat.getDrawable(context, R.drawable.yizan_wo);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDetailActivity target = this.target;
    // A second unbind call ends here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headImg = null;
    target.usertv = null;
    target.date = null;
    target.contentv = null;
    target.topltv = null;
    target.pltv = null;
    target.liketv = null;
    target.recyclerView = null;
    target.nav = null;
    target.plxs_tv = null;

    // Detaching the listeners drops the inner classes' references to the target.
    view7f0800f0.setOnClickListener(null);
    view7f0800f0 = null;
    view7f0800ee.setOnClickListener(null);
    view7f0800ee = null;
    view7f0800ed.setOnClickListener(null);
    view7f0800ed = null;
    view7f0801b3.setOnClickListener(null);
    view7f0801b3 = null;
  }
}
