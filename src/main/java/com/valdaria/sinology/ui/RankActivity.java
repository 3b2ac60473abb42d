/*
 * Shows the ranking screen: three pages (like, talent, hot) in a ViewPager under an underline
 * indicator, each with a text tab. ButterKnife injects the views, colors and drawable in onCreate.
 * Clicking a tab restyles the tabs and moves the indicator; selecting a page in the pager stores
 * position and restyles the tabs through setTab. The starting page comes from the "page" intent
 * extra, which defaults to 0.
 */
package com.valdaria.sinology.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.ui.adapter.RankPageFragmentAdapter;

/**
 * 排行榜
 */
public class RankActivity extends BaseActivity {
    @BindView(R.id.ac_rank_pager)
    ViewPager mViewPager;
    @BindView(R.id.ac_rank_indicator)
    UnderlinePageIndicator underlinePageIndicator;
    @BindView(R.id.tab_rank_like)
    TextView like;
    @BindView(R.id.tab_rank_talent)
    TextView talent;
    @BindView(R.id.tab_rank_hot)
    TextView hot;

    @BindView(R.id.nav_bak)
    View back;

    @BindColor(R.color.txt_black)
    int black;

    @BindColor(R.color.orange)
    int orange;

    @BindDrawable(R.drawable.bangdan_shici)
    Drawable itemBg;

    @BindView(R.id.nav_layout)
    LinearLayout navLayout;

    /**
     * 0 is like, 1 is talent and 2 is hot, matching the pager's page order.
     */
    private int position = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // Must precede setBar, because navLayout is only set once binding has run.
        ButterKnife.bind(this);
        setBar(navLayout);
        isShowSearch(false);
        isShowBack(true);
        initPageView();
    }

    private void initPageView(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        RankPageFragmentAdapter adapter = new RankPageFragmentAdapter(fragmentManager);
        mViewPager.setAdapter(adapter);
        int page = getIntent().getIntExtra("page", 0);
        underlinePageIndicator.setViewPager(mViewPager);
        // The indicator needs setViewPager first; it then moves the pager. For a page other than
        // 0, that fires pageSelect, which highlights the right tab.
        underlinePageIndicator.setCurrentItem(page);
        // Only page 0 is styled by hand, because the pager is already at 0 and no page-selected
        // event fires. Example: page=2 moves the pager, then pageSelect(2) highlights hot.
        if(page == 0){
            like.setTextColor(orange);
            like.setBackground(itemBg);
        }

    }


    @OnClick(value = {R.id.tab_rank_like, R.id.tab_rank_talent, R.id.tab_rank_hot, R.id.nav_bak})
    public void onClick(View v){
        // Resets all three tabs before the matching case highlights one; for the back view,
        // position keeps its old value.
        initTab();
        switch (v.getId()){
            case R.id.nav_bak:
                finish();
                break;
            case R.id.tab_rank_like:
                like.setTextColor(orange);
                like.setBackground(itemBg);
                position = 0;
                break;
            case R.id.tab_rank_hot:
                hot.setTextColor(orange);
                hot.setBackground(itemBg);
                position = 2;
                break;
            case R.id.tab_rank_talent:
                talent.setTextColor(orange);
                talent.setBackground(itemBg);
                position = 1;
                break;
        }
        // Moving the pager fires pageSelect on a real page change, so setTab restyles the same tab
        // again.
        underlinePageIndicator.setCurrentItem(position);
    }

    private void initTab(){
        like.setTextColor(black);
        like.setBackground(new ColorDrawable(Color.TRANSPARENT));
        talent.setTextColor(black);
        talent.setBackground(new ColorDrawable(Color.TRANSPARENT));
        hot.setTextColor(black);
        hot.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Rebuilds the tab styles from position; any value other than 0 or 1 highlights hot.
     */
    private void setTab(){
        initTab();
        if(position == 0){
            like.setTextColor(orange);
            like.setBackground(itemBg);
        }else if(position == 1){
            talent.setTextColor(orange);
            talent.setBackground(itemBg);
        }else{
            hot.setTextColor(orange);
            hot.setBackground(itemBg);
        }
    }
    @OnPageChange(value = R.id.ac_rank_pager, callback = OnPageChange.Callback.PAGE_SELECTED)
    public void pageSelect(int position){
        Log.i("page", "OnPageChange" + position);
        underlinePageIndicator.setCurrentItem(position);
        this.position = position;
        setTab();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
