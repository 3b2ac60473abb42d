/*
 * Base class for the app's pages. It gives empty updateData hooks for host screens, a pager
 * listener that passes each newly selected page to setTabBg, tab text colouring, the signed-in
 * account and private SharedPreferences strings. A subclass that attaches mOnPageChangeListener to
 * its ViewPager and overrides setTabBg gets its tab highlight moved on every page change.
 */
package com.valdaria.sinology.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valdaria.sinology.model.SinologyAccount;

import util.DataOperator;

/**
 * 所有页面的基类。updateData 的各个重载由宿主界面在数据变化时调用，子类按需覆盖。
 */
public class BaseFragment extends Fragment {

    /**
     * Keeps the tab highlight in step with the pager: a selected page calls setTabBg with its
     * position.
     */
    protected ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setTabBg(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void updateData() {
    }

    public void updateData(String pid) {
    }

    public void updateData(String pid, int studyMode) {
    }

    public void updateData(String pid, int studyMode, boolean isRead) {
    }

    /**
     * 选中第 position 个标签；有标签栏的页面覆盖它
     */
    protected void setTabBg(int position) {
    }

    /**
     * 设置标签文字颜色，color 为颜色资源 id
     */
    protected void chooseTab(TextView tv, int color) {
        // getResources needs the fragment to be attached to a context, so call this only while the
        // fragment is added.
        tv.setTextColor(getResources().getColor(color));
    }

    /**
     * 当前登录的账号，没有时为 null
     */
    public SinologyAccount getAccount() {
        return DataOperator.getCurrentAccount(getActivity());
    }

    public void saveSharedPref(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getSharedPref on the same file right after sees the new value.
        editor.apply();
    }

    public String getSharedPref(Context context, String file, String key, String defValue) {
        // defValue comes back when the file has no such key.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
