/*
 * Pages through a fixed array of fragments. Each time a page is instantiated, getItem builds a new
 * Bundle holding the current pid. When type is 0, the Bundle also holds the study mode and the
 * read flag. It then sets that Bundle as the fragment's arguments. The setters must run before
 * pages are created. getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the
 * pager rebuilds every page and each fragment gets the new values.
 */
package com.valdaria.sinology.ui.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class RecordPageAdapter extends FragmentPagerAdapter {

    /**
     * The same fragment objects are handed out every time; the page count is the array length.
     */
    Fragment[] fragments;
    private String pid;
    /**
     * Only 0 adds the studyMode and isRead keys to the arguments.
     */
    private int type;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setDefinitionType(String definitionType) {
        this.definitionType = definitionType;
    }

    public void setSinologyShow(int sinologyShow) {
        this.sinologyShow = sinologyShow;
    }

    private String definitionType;
    private int sinologyShow;

    private boolean isRead;

    public RecordPageAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;

    }
    public void setType(int type){
        this.type=type;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("recordPageAdapter 变化","pid=="+pid);
        // A fresh Bundle each call, so keys from an earlier call do not carry over.
        Bundle result = new Bundle();
        result.putString("pid", pid);
        // For any other type, only pid is passed.
        if(type==0){
            result.putInt("studyMode", sinologyShow);
            result.putBoolean("isRead", isRead);
        }

        Fragment fragment=fragments[position];
        // Arguments are replaced on the stored fragment itself, each time the page is made or
        // re-attached.
        fragment.setArguments(result);


        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page made before is re-attached without getItem; getItem gives it the current
        // arguments first.
        getItem(position);
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged removes and
        // instantiates them all again.
        return POSITION_NONE;
    }
}
