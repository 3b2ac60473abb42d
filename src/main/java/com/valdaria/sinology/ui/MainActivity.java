/*
 * Hosts the app's home screen: five fragments sit in a pager and are picked by five radio-button
 * tabs, and a search icon opens SearchActivity. On creation it builds the pager, asks the ranking
 * server for the share ranking list, and saves each entry whose pid matches a local Sinology
 * record as a RankingLike row. When an account is stored, it also syncs game poem data through
 * Model. Each resume refreshes the visible fragment through updateData. Back must be pressed twice
 * within two seconds to exit, and ShareSDK is stopped both on that exit and in onDestroy.
 */
package com.valdaria.sinology.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.model.Model;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.adapter.MainPageAdapter;
import com.valdaria.sinology.ui.fragment.HomePageFragment;
import com.valdaria.sinology.ui.fragment.IntensiveReadFragment;
import com.valdaria.sinology.ui.fragment.LibReadFragment;
import com.valdaria.sinology.ui.fragment.MyFragment;
import com.valdaria.sinology.ui.fragment.TaskFragment;
import com.valdaria.sinology.widget.MyViewPager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import util.DataOperator;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    /**
     * Tab buttons map to pager positions 0 to 4 in this order: mIndex, mLib, mReadLib, mTask, mMy
     * (mMy is position 4, though it is declared before mTask).
     */
    private RadioButton mIndex;
    private RadioButton mLib;
    private RadioButton mReadLib;
    private RadioButton mMy;
    private RadioButton mTask;
    private MyViewPager mViewPager;

    /**
     * Indexed by pager position and filled once in initPager; onResume uses the current pager
     * index to pick which fragment to refresh.
     */
    BaseFragment[] fragments = new BaseFragment[5];
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    private ImageView mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBar((LinearLayout)findViewById(R.id.nav_layout));
        isShowSearch(false);
        mSearch = (ImageView)findViewById(R.id.icon_search);
        // The search icon shares the tab click listener and is handled by its icon_search case.
        mSearch.setOnClickListener(mOnClickListener);
        // Must run in onCreate, because onResume dereferences mViewPager and the fragments array
        // right after this.
        initPager();
        initLoadRankingZan();
        // When no account is stored, initLoadRankingZan has already opened LoginActivity, and this
        // check keeps initGame from opening a second one.
        if (DataOperator.getCurrentAccount(this) != null) initGame();
        SinologyAccount account = DataOperator.getCurrentAccount(this);
        if (account != null) {
            if (account.getUser() != null && account.getUser().length() > 0) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Guards the refresh; the current item is always one of the five filled slots once
        // initPager has run.
        if (fragments[mViewPager.getCurrentItem()] != null) {
            fragments[mViewPager.getCurrentItem()].updateData();
        }
    }

    /**
     * Reads the account again and opens LoginActivity if it is missing; otherwise only a failed
     * sync reacts, with a toast.
     */
    private void initGame() {
        SinologyAccount acc = DataOperator.getCurrentAccount(this);
        if (acc == null) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            return;
        }
        // The Model is bound to the stored user name and token, which the sync needs.
        Model model = new Model(this, acc.getUser(), acc.getToken());
        model.syncGamePoem(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MainActivity.this, "闯关数据同步失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }
        });
    }

    private void initPager(){
        mViewPager = (MyViewPager) findViewById(R.id.main_view_pager);
        mViewPager.setCanScroll(false);

        mIndex = (RadioButton)findViewById(R.id.tab_index);
        mLib = (RadioButton)findViewById(R.id.tab_lib);
        mReadLib = (RadioButton)findViewById(R.id.tab_read_care);
        mMy = (RadioButton)findViewById(R.id.tab_my);
        mTask = (RadioButton)findViewById(R.id.tab_task);
        // This order defines the positions used by the click switch and setTabBg; changing it
        // means changing both.
        fragments[0] = new HomePageFragment();
        fragments[1] = new IntensiveReadFragment();
        fragments[2] = new LibReadFragment();
        fragments[3] = new TaskFragment();
        fragments[4] = new MyFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        MainPageAdapter adapter = new MainPageAdapter(fragmentManager, fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        mIndex.setOnClickListener(mOnClickListener);
        mLib.setOnClickListener(mOnClickListener);
        mMy.setOnClickListener(mOnClickListener);
        mTask.setOnClickListener(mOnClickListener);
        mReadLib.setOnClickListener(mOnClickListener);
        // A limit of 5 pages on each side covers the farthest distance of 4 between the five
        // pages, so no fragment is torn down when tabs change.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(0);
        // Needed because setCurrentItem(0) on a pager already at 0 does not fire onPageSelected,
        // so the first tab would stay unchecked.
        setTabBg(0);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This also fires when a tab click changes the page, so setTabBg runs a second time
            // with the same position.
            setTabBg(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tab case moves the pager and checks its button; the search icon is shown only
            // on positions 1 and 2. Page-change events never toggle it.
            switch (v.getId()) {
                case R.id.tab_index:
                    mViewPager.setCurrentItem(0);
                    setTabBg(0);
                    isShowSearch(false);
                    break;
                case R.id.tab_lib:
                    mViewPager.setCurrentItem(1);
                    setTabBg(1);
                    isShowSearch(true);
                    break;
                case R.id.tab_read_care:
                    mViewPager.setCurrentItem(2);
                    setTabBg(2);
                    isShowSearch(true);
                    break;
                case R.id.tab_task:
                    mViewPager.setCurrentItem(3);
                    setTabBg(3);
                    isShowSearch(false);
                    break;
                case R.id.tab_my:
                    mViewPager.setCurrentItem(4);
                    setTabBg(4);
                    isShowSearch(false);
                    break;
                case R.id.icon_search:
                    SearchActivity.start(MainActivity.this);
                    break;
            }
        }
    };

    /**
     * Positions outside 0 to 4 leave every button as it is.
     */
    private void setTabBg(int position) {
        switch (position) {
            case 0:
                mIndex.setChecked(true);
                break;
            case 1:
                mLib.setChecked(true);
                break;
            case 2:
                mReadLib.setChecked(true);
                break;
            case 3:
                mTask.setChecked(true);
                break;
            case 4:
                mMy.setChecked(true);
                break;
        }
    }

    /**
     * Posts the account token and walks metaData.data, reading the short keys u, pid, sid, un, sc
     * and lc from each entry.
     */
    private void initLoadRankingZan() {
        SinologyAccount acc = DataOperator.getCurrentAccount(this);
        if (acc == null) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", acc.getToken());
        APIUtils.toNetWork(params, "https://rank-server.example:8082/sinology/api/share/rankingList", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed call or a non-success response changes no local data.
                if (response.isSuccessful()) {
                    DataOperator op = new DataOperator(MainActivity.this);
                    try {
                        // The response body can be read only once, so it is kept in responseJson.
                        String responseJson = response.body().string();
                        JSONObject json = new JSONObject(responseJson);
                        JSONObject metaData = json.optJSONObject("metaData");
                        // Any missing key from here on throws JSONException. That ends processing
                        // of the remaining entries, and the exception is only printed.
                        JSONArray array = metaData.getJSONArray("data");
                        Log.e("jsonArray.length=", "" + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String user = obj.getString("u");
                            String pid = obj.getString("pid");
                            String sid = obj.getString("sid");
                            String un = obj.getString("un");
                            int sc = obj.getInt("sc");
                            int like = obj.getInt("lc");

                            // Entries with no local Sinology of the same pid are skipped; for
                            // matches, the title comes from the local record's name.
                            Sinology sg = op.queryDataFirst(op.getRealm().where(Sinology.class).equalTo("pid", pid));
                            if (sg != null) {
                                String name = sg.getName();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("sid", sid);
                                jsonObject.put("pid", pid);
                                jsonObject.put("title", name);
                                jsonObject.put("user", user);
                                // The score is stored as a string, while like keeps its int value.
                                jsonObject.put("score", String.valueOf(sc));
                                jsonObject.put("like", like);
                                jsonObject.put("nickname", un);
                                op.saveOrUpdateFromJsonAuto(RankingLike.class, jsonObject.toString());
                            }
                        }
                        op.refeshRealm();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so the realm is closed even when JSONException or an
                        // IOException from reading the body ends the parse.
                        op.closeRealm();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: exitTime 0, first press at 10000 ms gives a gap of 10000 > 2000, so a toast
        // shows and exitTime becomes 10000; a second press at 11500 gives 1500, so the app exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ShareSDK.stopSDK(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
