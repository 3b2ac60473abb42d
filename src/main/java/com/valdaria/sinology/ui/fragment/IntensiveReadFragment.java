/*
 * Hosts five IReadFrament pages in a MyViewPager under a row of five tabs, each made of a text and
 * an underline view. Tabs and pages are kept in step in two ways. Tapping a tab colours it and
 * moves the pager. A page reached by swiping arrives at onPageChange through the page listener
 * wired in the binding class, which recolours the tabs. Pages use IReadFrament's numbering: 0
 * Level, 1 Dynasty, 2 Author, 3 Theme, 4 Book, where the Book page lists Grade rows.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;
import butterknife.Unbinder;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.widget.MyViewPager;

/**
 * The type Intensive read fragment.
 */
public class IntensiveReadFragment extends BaseFragment {
    /**
     * The Dynasty.
     */
    @BindView(R.id.tab_lib_dynasty)
    TextView mDynasty;
    /**
     * The Author.
     */
    @BindView(R.id.tab_lib_author)
    TextView mAuthor;
    /**
     * The Theme.
     */
    @BindView(R.id.tab_lib_theme)
    TextView mTheme;
    /**
     * The Level.
     */
    @BindView(R.id.tab_lib_level)
    TextView mLevel;
    /**
     * The Book.
     */
    @BindView(R.id.tab_lib_book)
    TextView mBook;
    /**
     * The Dynasty l.
     */
    @BindView(R.id.tab_lib_dynasty_line)
    View mDynastyL;
    /**
     * The Author l.
     */
    @BindView(R.id.tab_lib_author_line)
    View mAuthorL;
    /**
     * The Theme l.
     */
    @BindView(R.id.tab_lib_theme_line)
    View mThemeL;
    /**
     * The Level l.
     */
    @BindView(R.id.tab_lib_level_line)
    View mLevelL;
    /**
     * The Book l.
     */
    @BindView(R.id.tab_lib_book_line)
    View mBookL;
    /**
     * The View pager.
     */
    @BindView(R.id.frg_iread)
    MyViewPager viewPager;
    /**
     * Created by ButterKnife.bind in onCreateView; onDestroyView unbinds it, and a second unbind
     * would throw.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intensive_read, null);
        // Binding must come before initPager, which uses viewPager and the tab views.
        unbinder = ButterKnife.bind(this, view);
        initPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initPager() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        FragmentManager fm = getChildFragmentManager();

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                // Each page receives its position as its category. FragmentPagerAdapter keeps
                // created pages and calls getItem only for a page that does not exist yet.
                return IReadFrament.index(position);
            }

            @Override
            public int getCount() {
                // Must match the five tabs and the five cases of IReadFrament.getIndexClass.
                return 5;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0);
        // Highlights the Level tab to match page 0.
        setTabBg(0);
    }


    /**
     * On click.
     *
     * @param view the view
     */
    @OnClick({R.id.tab_lib_dynasty, R.id.tab_lib_author, R.id.tab_lib_theme, R.id.tab_lib_level, R.id
            .tab_lib_book})
    public void onClick(View view) {
        // Each tab sets its colour first and then moves the pager. If the page actually changes,
        // the pager fires onPageChange, which repaints the same tab. The Level tab is page 0 and
        // the Book tab is page 4.
        switch (view.getId()) {
            case R.id.tab_lib_dynasty:
                setTabBg(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_lib_author:
                setTabBg(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_lib_theme:
                setTabBg(3);
                viewPager.setCurrentItem(3);
                break;
            case R.id.tab_lib_level:
                setTabBg(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_lib_book:
                setTabBg(4);
                viewPager.setCurrentItem(4);
                break;
        }
    }


    @Override
    protected void setTabBg(int tag) {
        // All five tabs are reset to grey text and a grey line first. Tags 0 to 4 then turn
        // exactly one tab orange; any other tag leaves all five grey.
        chooseTab(mDynasty, mDynastyL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mLevel, mLevelL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mAuthor, mAuthorL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mTheme, mThemeL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mBook, mBookL, R.color.txt_gray, R.color.line_gray);

        switch (tag) {
            case 1:
                chooseTab(mDynasty, mDynastyL, R.color.orange);
                break;
            case 2:
                chooseTab(mAuthor, mAuthorL, R.color.orange);
                break;
            case 3:
                chooseTab(mTheme, mThemeL, R.color.orange);
                break;
            case 0:
                chooseTab(mLevel, mLevelL, R.color.orange);
                break;
            case 4:
                chooseTab(mBook, mBookL, R.color.orange);
                break;
            default:
                break;
        }
    }


    /**
     * Choose tab.
     *
     * @param tv    the tv
     * @param l     the l
     * @param color the color
     */
    protected void chooseTab(TextView tv, View l, int color) {
        // Uses one colour for both the text and the underline.
        chooseTab(tv, l, color, color);
    }

    /**
     * Choose tab.
     *
     * @param tv         the tv
     * @param l          the l
     * @param color      the color
     * @param line_color the line color
     */
    protected void chooseTab(TextView tv, View l, int color, int line_color) {
        // The arguments are colour resource ids, resolved to actual colours here.
        tv.setTextColor(getResources().getColor(color));
        l.setBackgroundColor(getResources().getColor(line_color));
    }

    /**
     * On page change.
     *
     * @param position the position
     */
    @OnPageChange(value = R.id.frg_iread, callback = OnPageChange.Callback.PAGE_SELECTED)
    public void onPageChange(int position) {
        // Reached after swipes as well as after tab taps, so the highlight follows the page shown.
        setTabBg(position);
        viewPager.setCurrentItem(position);
    }
}
