/*
 * Gives a pager five fixed pages; for page i from 0 to 4, FragmentPagerAdapter gets the fragment
 * that MyIndexFragment.index(i) builds.
 */
package com.valdaria.sinology.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaria.sinology.ui.fragment.MyIndexFragment;

public class MyPageAdapter extends FragmentPagerAdapter {

    public MyPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MyIndexFragment.index(position);
    }

    @Override
    public int getCount() {
        return 5;
    }
}
