package com.valdaria.sinology.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.SinologyAccount;

import util.DataOperator;

/**
 * 所有界面的基类：顶部导航栏（nav_bar 中的 nav_layout，含 nav_bak、icon_search、nav_title）
 * 以及当前账号、短提示。
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Null until setBar. While it is null, showNavView looks the id up in the whole activity
     * layout.
     */
    protected LinearLayout mNavBar;

    /**
     * Takes the included nav bar. The back button is hidden until isShowBack(true) or the screen
     * shows it. It finishes the screen, unless the screen set its own click listener before this
     * call; a listener set after this call replaces it.
     */
    public void setBar(LinearLayout nav) {
        mNavBar = nav;
        if (nav == null)
            return;
        View back = nav.findViewById(R.id.nav_bak);
        if (back != null) {
            back.setVisibility(View.GONE);
            // A screen that set its own back listener before setBar keeps it. Otherwise back
            // finishes the screen.
            if (!back.hasOnClickListeners()) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    public void isShowBack(boolean show) {
        showNavView(R.id.nav_bak, show);
    }

    public void isShowSearch(boolean show) {
        showNavView(R.id.icon_search, show);
    }

    private void showNavView(int id, boolean show) {
        // A view that is not found is ignored, so screens without a search icon can still call
        // isShowSearch.
        View view = mNavBar != null ? mNavBar.findViewById(id) : findViewById(id);
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 当前登录的账号，没有时为 null
     */
    public SinologyAccount getAccount(Context context) {
        // The context is only passed on to DataOperator.
        return DataOperator.getCurrentAccount(context);
    }

    public void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
