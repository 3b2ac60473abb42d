/*
 * Shows a single RecordFragment for one text, given the pid, study mode and read flag as intent
 * extras. onCreate reads the extras and asks for missing runtime permissions on Android 6.0 and
 * later. It adds the fragment only when none was restored into the content container. The fragment
 * gets the values both as arguments and through updateData, and again on every resume, so values
 * taken in by onNewIntent reach it. Leaving by the back arrow or the back key removes every
 * fragment before finishing.
 */
package com.valdaria.sinology.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.ui.fragment.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

public class RecordReadActivity extends BaseActivity {


    public static final int EXERCISE_MODE = 0;
    public static final int TASK_MODE_CURRENT = 1;
    public static final int TASK_MODE_DONE = 2;
    public static final int HISTORY_MODE = 3;

    private String pid;
    private int studyMode;
    private boolean isRead;
    private LinearLayout rootLayout;
    private BaseFragment fragment;
    private FragmentManager fragmentManager;

    /**
     * The same four backgrounds as RecordActivity's list, held in a separate static list.
     */
    public static List<Integer> backList = new ArrayList<Integer>();

    static {

        backList.add(R.drawable.bg_poem1);
        backList.add(R.drawable.bg_poem2);
        backList.add(R.drawable.bg_poem3);
        backList.add(R.drawable.bg_poem4);


    }

    public static void start(Context context, String pid, int studyMode, boolean isRead) {
        Intent intent = new Intent(context, RecordReadActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("studyMode", studyMode);
        intent.putExtra("isRead", isRead);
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
        setIntent(intent);
        pid = getIntent().getStringExtra("pid");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);
        // Unlike RecordActivity, a missing "isRead" extra counts as false here and in onCreate.
        // The fragment receives the new values in the onResume that follows.
        isRead = getIntent().getBooleanExtra("isRead", false);

    }

    private void initPermission() {
        // Audio recording, network, phone-state and storage permissions are checked one by one,
        // and only those not yet granted go into the request.
        String[] mPermissionList = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // 判断是否已经拥有权力
        List<String> gs = new ArrayList<>();
        for (int i = 0; i < mPermissionList.length; i++) {
            String per = mPermissionList[i];
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                gs.add(per);
            }
        }
        // Sized to the list so that toArray fills this array rather than allocating another.
        String neededPermissions[] = new String[gs.size()];
        // 申请权限
        if (!gs.isEmpty()) {
            // Nothing is requested when all permissions are granted; request code 123 identifies
            // this request in the permission-result callback.
            ActivityCompat.requestPermissions(this, gs.toArray(neededPermissions), 123);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_read);
        setBar((LinearLayout) findViewById(R.id.nav_layout));
        // Runtime permission requests exist only from API 23 on; older versions grant these
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        }
        isShowSearch(false);

        pid = getIntent().getStringExtra("pid");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);
        isRead = getIntent().getBooleanExtra("isRead", false);
        Log.w("ReadAcity onCreate= ", studyMode + "");
        Log.w("ReadAcity onCreate= ", studyMode + "");

        findViewById(R.id.icon_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setVisibility(View.VISIBLE);
        rootLayout = (LinearLayout) findViewById(R.id.advisor_main);

        fragmentManager = getSupportFragmentManager();
        // A screen recreated from saved state keeps the fragment restored with it.
        fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_fragment);
        if (fragment == null) initFragment();

    }

    private void initFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        bundle.putInt("studyMode", studyMode);
        bundle.putBoolean("isRead", isRead);
        Log.w("initFragment onCreate= ", studyMode + "");
        fragment.setArguments(bundle);
        // The values also go in directly through updateData, in addition to the argument bundle,
        // before the fragment is attached.
        fragment.updateData(pid, studyMode, isRead);
        // addToBackStack(null) puts this add on the back stack. Because onBackPressed is
        // overridden, the back key finishes the activity instead of popping it.
        transaction.add(R.id.content_fragment, fragment).addToBackStack(null).commit();

    }

    public void changeBackgroud() {
        // Picks one of backList's drawables by the index that Utils.getRandom(0, 3) returns.
        // rootLayout is found in onCreate, so call this only after that.
        rootLayout.setBackgroundResource(backList.get(Utils.getRandom(0, 3)));
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_bak:
                    removeAllF();
                    finish();
                    break;
                case R.id.icon_search:
                    SearchActivity.start(RecordReadActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes every fragment the manager holds in one transaction, committing only when there is
     * at least one.
     */
    private void removeAllF() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment > fragments = fragmentManager.getFragments();
        if(fragments!=null && fragments.size()>0){
            for(Fragment f:fragments){
                transaction.remove(f);
            }
            transaction.commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (fragment != null) {
            Log.w("initFragment onCreate= ", studyMode + "");
        }
        // fragment is set in onCreate, either restored or newly created, before the first
        // onResume.
        fragment.updateData(pid, studyMode, isRead);

    }

    @Override
    public void onBackPressed() {
        removeAllF();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
