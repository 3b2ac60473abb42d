/*
 * Hosts a single LibFragment whose type argument comes from the launching intent's type extra,
 * which defaults to 0. onCreate reads the type and adds the fragment. Both the back icon and the
 * back key remove every fragment the manager holds and then finish. onNewIntent updates the stored
 * type but does not rebuild the fragment, so the fragment on screen keeps the type it was created
 * with.
 */
package com.valdaria.sinology.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.ui.fragment.LibFragment;

import java.util.List;

public class LibActivity extends BaseActivity {

    private int type;

    private ImageView backView;

    private Fragment fragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);

        type = getIntent().getIntExtra("type", 0);
        backView = (ImageView) findViewById(R.id.nav_bak);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAllF();
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();

        // Must run after type and fragmentManager are set above, because it reads both.
        initFragment();
    }

    private void initFragment(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The fragment gets its type through this arguments bundle under the key type.
        Bundle bundle = new Bundle();
        //传递一些创建fragment
        bundle.putInt("type", type);
        //创建fragment的实例
        fragment = new LibFragment();
        //设置数据、传递数据
        fragment.setArguments(bundle);
        //将fragment添加到Activity中去
        transaction.add(R.id.content_fragment, fragment).addToBackStack(null).commit();
    }

    /**
     * Removes all fragments in one transaction; when the manager holds none, nothing is committed.
     */
    private void removeAllF(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
            }
            transaction.commit();
        }
    }

    /**
     * super is not called, so back never pops the entry added in initFragment; it clears the
     * fragments and closes the screen instead.
     */
    @Override
    public void onBackPressed() {
        removeAllF();
        finish();
    }

}
