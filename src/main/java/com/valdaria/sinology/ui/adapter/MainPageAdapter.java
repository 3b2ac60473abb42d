/*
 * Serves a fixed array of fragments to a ViewPager, one page per element. The pager asks getItem
 * only for positions it has no fragment for, and getCount sets the page count, which is zero for a
 * null array.
 */
package com.valdaria.sinology.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaria.sinology.base.BaseFragment;

/**
 * 首页的五个标签页，页面就是传入数组中的 fragment
 */
public class MainPageAdapter extends FragmentPagerAdapter {
    private BaseFragment[] fragments;

    public MainPageAdapter(FragmentManager fm, BaseFragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance from the array is returned each time; the position must lie within the
        // array.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }
}
