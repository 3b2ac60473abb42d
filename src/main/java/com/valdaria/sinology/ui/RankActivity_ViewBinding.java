/*
 * Fills RankActivity's injected fields. It finds each required view by id and casts it, and sends
 * the pager's page-selected event to pageSelect. The three tabs and the back view are wired to
 * onClick through debouncing listeners. It also loads the two colors and the drawable from
 * resources. unbind clears every field and detaches the listeners, and it may run only once.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.valdaria.sinology.R;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  /**
   * The views that got listeners are kept so unbind can detach those listeners.
   */
  private View pagerView;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private View likeView;
  private View talentView;
  private View hotView;
  private View backView;

  @UiThread
  public RankActivity_ViewBinding(RankActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RankActivity_ViewBinding(final RankActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field when the id is absent or the view has another
    // type.
    target.navLayout = Utils.findRequiredViewAsType(source, R.id.nav_layout, "field 'navLayout'", LinearLayout.class);
    // One lookup serves both the field and the listener; the description string only appears in
    // the error message.
    view = Utils.findRequiredView(source, R.id.ac_rank_pager, "field 'mViewPager' and method 'pageSelect'");
    target.mViewPager = Utils.castView(view, R.id.ac_rank_pager, "field 'mViewPager'", ViewPager.class);
    pagerView = view;
    // Only page selection is forwarded; scroll and state events are ignored.
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        target.pageSelect(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.underlinePageIndicator = Utils.findRequiredViewAsType(source, R.id.ac_rank_indicator, "field 'underlinePageIndicator'", UnderlinePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.tab_rank_like, "field 'like' and method 'onClick'");
    target.like = Utils.castView(view, R.id.tab_rank_like, "field 'like'", TextView.class);
    likeView = view;
    // ButterKnife's debouncing drops a click while an earlier click is still pending on the main
    // thread. That covers all debounced views, not just this one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, because onClick picks its branch by the view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_rank_talent, "field 'talent' and method 'onClick'");
    target.talent = Utils.castView(view, R.id.tab_rank_talent, "field 'talent'", TextView.class);
    talentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_rank_hot, "field 'hot' and method 'onClick'");
    target.hot = Utils.castView(view, R.id.tab_rank_hot, "field 'hot'", TextView.class);
    hotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_bak, "field 'back' and method 'onClick'");
    target.back = view;
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The colors and drawable are read once, with the context of the source view.
    Context context = source.getContext();
    target.black = ContextCompat.getColor(context, R.color.txt_black);
    target.orange = ContextCompat.getColor(context, R.color.orange);
    target.itemBg = ContextCompat.getDrawable(context, R.drawable.bangdan_shici);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that target cannot be reused.
    this.target = null;

    target.navLayout = null;
    target.mViewPager = null;
    target.underlinePageIndicator = null;
    target.like = null;
    target.talent = null;
    target.hot = null;
    target.back = null;

    ((ViewPager) pagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    pagerView = null;
    // Clearing the click listeners drops the references they hold to the activity.
    likeView.setOnClickListener(null);
    likeView = null;
    talentView.setOnClickListener(null);
    talentView = null;
    hotView.setOnClickListener(null);
    hotView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
