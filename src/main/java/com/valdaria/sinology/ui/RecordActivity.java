/*
 * Hosts a five-page pager for one text identified by pid, each page with a matching tab. Page 0
 * holds the text itself, and pages 1 to 4 hold definition pages of type "ann", "app", "ft" and
 * "au". The pid, study mode and read flag arrive as intent extras through start, are reread by
 * onNewIntent, and are pushed into the current page's fragment on every resume. Tab clicks and
 * page changes both recolour the tabs and reconfigure the shared RecordPageAdapter, and page
 * changes also hand the fragment its data. The root background is picked at random from four
 * drawables when the pager is built.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.ui.adapter.RecordPageAdapter;
import com.valdaria.sinology.ui.fragment.DefinitionFragment;
import com.valdaria.sinology.ui.fragment.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

public class RecordActivity extends BaseActivity {

    /**
     * Study-mode values carried in the "studyMode" extra; EXERCISE_MODE is the default when the
     * extra is absent.
     */
    public static final int EXERCISE_MODE = 0;
    public static final int TASK_MODE_CURRENT = 1;
    public static final int TASK_MODE_DONE = 2;
    public static final int HISTORY_MODE = 3;
    /**
     * One fragment per page; the index is both the page position and the tab number used by
     * setTabBg.
     */
    private BaseFragment[] fragments = new BaseFragment[5];
    private TextView sinologyTextView;
    private TextView definitionTextView;
    private TextView appTextView;
    private TextView fulltextTextView;
    private TextView authorTextView;
    private ViewPager mViewPager;
    private UnderlinePageIndicator mPagerTab;
    private RecordPageAdapter mAdapter;
    private String pid;
    private String type;
    private int studyMode;
    private boolean isRead;
    private LinearLayout rootLayout;

    /**
     * Background drawables that changeBackgroud chooses from; filled once when the class loads and
     * shared by every instance.
     */
    public static List<Integer> backList = new ArrayList<Integer>();

    static {

        backList.add(R.drawable.bg_poem1);
        backList.add(R.drawable.bg_poem2);
        backList.add(R.drawable.bg_poem3);
        backList.add(R.drawable.bg_poem4);


    }
    /**
     * Packs the three values that onCreate and onNewIntent read back, under the same extra names.
     */
    public static void start(Context context, String pid, int studyMode, boolean isRead){
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("studyMode", studyMode);
        intent.putExtra("isRead",isRead);
        context.startActivity(intent);
    }

    public void setPid(String id) {
        this.pid = id;
    }

    public void setStudyMode(int studyMode) {
        this.studyMode = studyMode;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; without it the fields would be
        // reread from the old intent. The current fragment gets the new values in the onResume
        // that follows.
        setIntent(intent);
        pid = getIntent().getStringExtra("pid");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);
        // A missing "isRead" extra counts as true here and in onCreate.
        isRead = getIntent().getBooleanExtra("isRead",true);
        updateAdapterSinology(pid, studyMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_new);
        setBar((LinearLayout) findViewById(R.id.nav_layout));
        isShowSearch(false);

        pid = getIntent().getStringExtra("pid");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);
        isRead = getIntent().getBooleanExtra("isRead",true);
        Log.w("recordAcity onCreate= ",  studyMode + "");
        Log.w("recordAcity onCreate= ",  studyMode + "");
        // initPager needs pid and studyMode already read, because it configures the adapter's
        // first page with them.
        initPager();
        findViewById(R.id.icon_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setVisibility(View.VISIBLE);
    }

    /**
     * 更新原文滚动的内容
     *
     * @param id
     * @param studyMode
     */
    private void updateAdapterSinology(String id, int studyMode) {
        // Configures the adapter for the text page: type 0, with read set to true whatever isRead
        // holds.
        mAdapter.setPid(id);
        mAdapter.setSinologyShow(studyMode);
        mAdapter.setType(0);
        mAdapter.setRead(true);
    }

    /**
     * 更新其他的内容，如注释，译文等
     *
     * @param id
     * @param type
     */
    private void updateAdapterDefinition(String id, String type) {

        // Type 1 marks a definition page; the definition type string picks which one.
        mAdapter.setPid(id);
        mAdapter.setDefinitionType(type);
        mAdapter.setType(1);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setTabBg(position);

            // Page 0 gets the pid, study mode and read flag. Definition pages get only the pid,
            // because their type was fixed when the fragment was created.
            switch (position) {
                case 0:
                    updateAdapterSinology(pid, studyMode);
                    fragments[position].updateData(pid, studyMode, isRead);
                    break;
                case 1:
                    updateAdapterDefinition(pid, "ann");
                    fragments[position].updateData(pid);
                    break;
                case 2:
                    updateAdapterDefinition(pid, "app");
                    fragments[position].updateData(pid);
                    break;
                case 3:
                    updateAdapterDefinition(pid, "ft");
                    fragments[position].updateData(pid);
                    break;
                case 4:
                    updateAdapterDefinition(pid, "au");
                    fragments[position].updateData(pid);
                default:
                    break;
            }


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };


    public void changeBackgroud() {
        // Indexes backList with whatever Utils.getRandom(0, 3) returns. rootLayout must already be
        // found, so this runs after initPager looks it up.
        rootLayout.setBackgroundResource(backList.get(Utils.getRandom(0,3)));
    }

    private void initPager() {
        mViewPager = (ViewPager) findViewById(R.id.my_view_pager);
        mPagerTab = (UnderlinePageIndicator) findViewById(R.id.my_indicator);
        sinologyTextView = (TextView) findViewById(R.id.tab_sinology);
        definitionTextView = (TextView) findViewById(R.id.tab_definition);
        appTextView = (TextView) findViewById(R.id.tab_app);
        fulltextTextView = (TextView) findViewById(R.id.tab_full_text);
        authorTextView = (TextView) findViewById(R.id.tab_author);
        rootLayout = (LinearLayout) findViewById(R.id.advisor_main);
        changeBackgroud();

        // The type string given to each DefinitionFragment matches the one updateAdapterDefinition
        // passes for the same page.
        fragments[0] = new RecordFragment();
        fragments[1] = new DefinitionFragment("ann");
        fragments[2] = new DefinitionFragment("app");
        fragments[3] = new DefinitionFragment("ft");
        fragments[4] = new DefinitionFragment("au");

        FragmentManager fm = getSupportFragmentManager();
        mAdapter = new RecordPageAdapter(fm, fragments);
        sinologyTextView.setOnClickListener(mOnClickListener);
        definitionTextView.setOnClickListener(mOnClickListener);
        appTextView.setOnClickListener(mOnClickListener);
        fulltextTextView.setOnClickListener(mOnClickListener);
        authorTextView.setOnClickListener(mOnClickListener);
        // A limit of 5 with five pages keeps every page's fragment alive instead of destroying
        // pages far from the current one.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mAdapter);
        mPagerTab.setViewPager(mViewPager, 0);
        mPagerTab.setCurrentItem(0);
        // Page changes are listened for through the indicator, which is already bound to the
        // pager.
        mPagerTab.setOnPageChangeListener(mOnPageChangeListener);
        setTabBg(0);

        // Sets up the adapter for page 0, the page shown first.
        updateAdapterSinology(pid, studyMode);
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("点击页面的pid变化", "pid==" + pid);
            switch (v.getId()) {
                // A tab click recolours the tabs, moves the indicator to that page and
                // reconfigures the adapter. Unlike onPageSelected, it does not call the fragment's
                // updateData itself.
                case R.id.tab_sinology:
                    setTabBg(0);
                    mPagerTab.setCurrentItem(0);
                    updateAdapterSinology(pid, studyMode);
                    break;
                case R.id.tab_definition:
                    setTabBg(1);
                    mPagerTab.setCurrentItem(1);
                    updateAdapterDefinition(pid, "ann");
                    break;
                case R.id.tab_app:
                    setTabBg(2);
                    mPagerTab.setCurrentItem(2);
                    updateAdapterDefinition(pid, "app");
                    break;
                case R.id.tab_full_text:
                    setTabBg(3);
                    mPagerTab.setCurrentItem(3);
                    updateAdapterDefinition(pid, "ft");
                    break;
                case R.id.tab_author:
                    setTabBg(4);
                    mPagerTab.setCurrentItem(4);
                    updateAdapterDefinition(pid, "au");
                    break;
                case R.id.nav_bak:
                    finish();
                    break;
                case R.id.icon_search:
                    SearchActivity.start(RecordActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    protected void setTabBg(int position) {

        // Every tab is reset to gray before the chosen one turns orange, so exactly one tab is
        // highlighted for positions 0 to 4 and none for any other position.
        chooseTab(sinologyTextView, R.color.txt_gray);
        chooseTab(definitionTextView, R.color.txt_gray);
        chooseTab(appTextView, R.color.txt_gray);
        chooseTab(fulltextTextView, R.color.txt_gray);
        chooseTab(authorTextView, R.color.txt_gray);

        switch (position) {
            case 0:
                chooseTab(sinologyTextView, R.color.orange);
                break;
            case 1:
                chooseTab(definitionTextView, R.color.orange);
                break;
            case 2:
                chooseTab(appTextView, R.color.orange);
                break;
            case 3:
                chooseTab(fulltextTextView, R.color.orange);
                break;
            case 4:
                chooseTab(authorTextView, R.color.orange);
                break;
            default:
                break;

        }
    }

    protected void chooseTab(TextView tv, int color) {
        tv.setTextColor(getResources().getColor(color));

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes whichever page is showing with all three values, definition pages included, so
        // extras taken in by onNewIntent take effect on return.
        if(fragments[mViewPager.getCurrentItem()]!=null) {
            Log.w("recordAcity onResume=",  studyMode + "");
            Log.w("recordAcity onResume=",  studyMode + "");
            fragments[mViewPager.getCurrentItem()].updateData(pid,studyMode,isRead);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
