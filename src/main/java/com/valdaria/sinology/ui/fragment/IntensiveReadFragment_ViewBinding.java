/*
 * Wires IntensiveReadFragment's views and handlers for ButterKnife. The constructor finds each tab
 * text, each underline and the pager in the inflated layout and writes them into the fragment's
 * fields. It attaches click and page listeners that forward to the fragment's onClick and
 * onPageChange. The clicked views, the pager and its listener are kept so unbind can detach
 * exactly what was attached. unbind clears every field and listener and can run only once.
 */
package com.valdaria.sinology.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;
import com.valdaria.sinology.widget.MyViewPager;

/**
 * The type Intensive read fragment view binding.
 */
public class IntensiveReadFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is what marks the bindings as already cleared.
     */
    private IntensiveReadFragment target;

    /**
     * These five views are kept only so unbind can remove their click listeners.
     */
    private View dynastyClickView;
    private View authorClickView;
    private View themeClickView;
    private View levelClickView;
    private View bookClickView;
    private View viewPagerView;
    /**
     * The same listener instance is needed for removeOnPageChangeListener, so it is stored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public IntensiveReadFragment_ViewBinding(final IntensiveReadFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the field and method from this text, if the id is
        // absent; castView checks the view's type and reports the failure the same way.
        view = Utils.findRequiredView(source, R.id.tab_lib_dynasty, "field 'mDynasty' and " +
                "method 'onClick'");
        target.mDynasty = Utils.castView(view, R.id.tab_lib_dynasty, "field 'mDynasty'", TextView.class);
        dynastyClickView = view;
        // DebouncingOnClickListener drops further clicks until its reset is posted back to the
        // main thread, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every tab forwards the clicked view, and the fragment tells the tabs apart by
                // its id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_lib_author, "field 'mAuthor' and " +
                "method 'onClick'");
        target.mAuthor = Utils.castView(view, R.id.tab_lib_author, "field 'mAuthor'", TextView.class);
        authorClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_lib_theme, "field 'mTheme' and " +
                "method 'onClick'");
        target.mTheme = Utils.castView(view, R.id.tab_lib_theme, "field 'mTheme'", TextView.class);
        themeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_lib_level, "field 'mLevel' and " +
                "method 'onClick'");
        target.mLevel = Utils.castView(view, R.id.tab_lib_level, "field 'mLevel'", TextView.class);
        levelClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_lib_book, "field 'mBook' and " +
                "method 'onClick'");
        target.mBook = Utils.castView(view, R.id.tab_lib_book, "field 'mBook'", TextView.class);
        bookClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // Underlines get no listener, so unbind only has to null them.
        target.mDynastyL = Utils.findRequiredView(source, R.id.tab_lib_dynasty_line, "field 'mDynastyL'");
        target.mAuthorL = Utils.findRequiredView(source, R.id.tab_lib_author_line, "field 'mAuthorL'");
        target.mThemeL = Utils.findRequiredView(source, R.id.tab_lib_theme_line, "field 'mThemeL'");
        target.mLevelL = Utils.findRequiredView(source, R.id.tab_lib_level_line, "field 'mLevelL'");
        target.mBookL = Utils.findRequiredView(source, R.id.tab_lib_book_line, "field 'mBookL'");

        view = Utils.findRequiredView(source, R.id.frg_iread, "field 'viewPager' and " +
                "method 'onPageChange'");
        target.viewPager = Utils.castView(view, R.id.frg_iread, "field 'viewPager'", MyViewPager.class);
        viewPagerView = view;
        // Only onPageSelected is forwarded; scroll progress and scroll state changes are ignored.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int p0) {
                // p0 is the index of the newly selected page, which lets the tab colours follow
                // swipes.
                target.onPageChange(p0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void unbind() {
        IntensiveReadFragment target = this.target;
        // A second call throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated call fails the check above.
        this.target = null;

        target.mDynasty = null;
        target.mAuthor = null;
        target.mTheme = null;
        target.mLevel = null;
        target.mBook = null;
        target.mDynastyL = null;
        target.mAuthorL = null;
        target.mThemeL = null;
        target.mLevelL = null;
        target.mBookL = null;
        target.viewPager = null;

        // Removing the listeners stops the detached views from calling back into the fragment.
        dynastyClickView.setOnClickListener(null);
        dynastyClickView = null;
        authorClickView.setOnClickListener(null);
        authorClickView = null;
        themeClickView.setOnClickListener(null);
        themeClickView = null;
        levelClickView.setOnClickListener(null);
        levelClickView = null;
        bookClickView.setOnClickListener(null);
        bookClickView = null;
        ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
        // Dropping the references releases the pager and its listener along with the fragment's
        // view.
        pageChangeListener = null;
        viewPagerView = null;
    }
}
