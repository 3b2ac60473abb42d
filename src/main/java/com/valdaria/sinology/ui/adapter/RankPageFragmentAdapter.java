/*
 * Supplies three pager pages, each the fragment that RankFragment.index returns for position 0, 1
 * or 2; FragmentPagerAdapter calls getItem only when that page isn't already held by the
 * FragmentManager.
 */
package com.valdaria.sinology.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdaria.sinology.ui.fragment.RankFragment;

public class RankPageFragmentAdapter extends FragmentPagerAdapter {
    public RankPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return RankFragment.index(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
