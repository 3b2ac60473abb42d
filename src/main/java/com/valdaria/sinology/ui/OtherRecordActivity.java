/*
 * Shows one poem's records from the local Realm store and runs the practice cycle around them:
 * chained playback of the bundled mp3 files, recording the user's reading, uploading it through
 * UploadService and showing the scored result, plus history replay, favorites, a ranking dialog
 * and previous/next navigation. Four panels share the screen, and showLayout picks one of them by
 * mode; onCreate chooses the first panel from the intent extras. The pid field is the key for
 * nearly every query, and gotoRecord replaces it before running init again. Network calls run on
 * new threads. A downloaded recording comes back through the Handler field, while upload results
 * arrive through the service listener and go into setResult.
 */
package com.valdaria.sinology.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.ShareSDK;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.RecordHelper;
import com.valdaria.sinology.common.ScreenShot;
import com.valdaria.sinology.common.UploadService;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.OtherPoem;
import com.valdaria.sinology.model.OtherRecord;
import com.valdaria.sinology.model.OtherType;
import com.valdaria.sinology.model.PoemScore;
import com.valdaria.sinology.model.ScoreItem;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.adapter.OtherPoemAdapter;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ButtonEffect;
import util.DataOperator;
import util.Utils;

/**
 * Extends BaseActivity, which supplies setBar. Most helpers below open a DataOperator, query by
 * pid and close it before returning, so each call reads the current stored state.
 */
public class OtherRecordActivity extends BaseActivity {

    /**
     * These four values double as the showLayout argument, so renumbering them changes which
     * panel each mode opens.
     */
    public static final int EXERCISE_MODE = 0;
    public static final int TASK_MODE_CURRENT = 1;
    public static final int TASK_MODE_DONE = 2;
    public static final int HISTORY_MODE = 3;

    /**
     * Shows the poem's records through poemRecAdapter. setAdapter is called again after each
     * change to the mark flags so that the rows redraw.
     */
    RecyclerView recordList;
    /**
     * Feedback messages grouped by error count: entry i holds the choices for i wrong characters.
     * initResultString fills it and getResultString reads it.
     */
    ArrayList<ArrayList<String>> errInfo;
    /**
     * Hidden by init once a poem has loaded.
     */
    TextView defineView;

    private OtherPoem poem;
    private LinearLayout mRecordLayout, mPlayLayout, mCompLayout, mHistoryLayout;
    private ImageButton mRecordRecord, mPlayRecord, mPlayPlay, mPlayStop, mPlayNext, mPlayPre;
    private TextView mPlayComp, mPlayOrder, mPlayFav;
    private TextView mCompScoreDesc, mCompScore;
    private ImageButton mCompPlay, mCompStop;
    private SurfaceView mSurface;
    private SeekBar mPlaySeek, mCompSeek;
    /**
     * Path of the user's recording for pid, from RecordHelper.getWavPath. playMy plays this file,
     * and playHistory downloads into it when the file is missing.
     */
    private String wavFilePath;
    private String poemName;
    private TextView mHistoryScore, mHistoryScoreDesc;
    private ImageButton mHistoryPlay, mHistoryStop;
    /**
     * True only while the history panel is shown. playMy and stopPlayMy use it to choose between
     * the history buttons and the comparison buttons.
     */
    private boolean historyShow;
    /**
     * Set while chained playback or comparison playback runs. playMy returns early while it is
     * set, and stopPlay only calls stop on the player when it is set.
     */
    private boolean playing;
    private TextView shareTextView;

    private OtherPoemAdapter poemRecAdapter;

    /**
     * Re-entry guard for uploadRecord. It is set at the start of that method and cleared at its
     * end.
     */
    private boolean uploading;
    private UploadDialog uploadDlg;

    private ProgressDialog progress;
    /**
     * mHandler and update poll the comparison player every 20 ms to move mCompSeek. They are
     * created fresh in playMy.
     */
    private Handler mHandler;
    private Runnable update;
    /**
     * Id of the current OtherPoem. Nearly every query here filters on it, and gotoRecord replaces
     * it.
     */
    private String pid;
    /**
     * One of the four mode constants, from the intent. It defaults to EXERCISE_MODE when the extra
     * is absent.
     */
    private int studyMode;
    /**
     * During playAll this walks along the chain and ends on the last prepared player.
     */
    private MediaPlayer mCurrentPlayer;

    /**
     * Set in onServiceConnected. upLoadBg and uploadCancel do nothing while it is still null.
     */
    UploadService.UploadBinder mBinder;
    private String test_image;

    /**
     * Launches the screen with only the pid and studyMode extras. The poemName, upload and result
     * extras that onCreate also reads then come back as null and false, so onCreate opens either
     * the history panel or the exercise panel.
     */
    public static void start(Context context, String pid, int studyMode) {
        Intent intent = new Intent(context, OtherRecordActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("studyMode", studyMode);
        context.startActivity(intent);
    }

    /**
     * Only pid and studyMode are refreshed here. init and showLayout are not run again, so the
     * loaded poem and the visible panel stay as they were until something else reloads them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pid = getIntent().getStringExtra("pid");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);
    }

    /**
     * Collects the permissions not yet granted and requests just those, under request code 123.
     * When every permission is already granted, no request is made.
     */
    private void initPermission() {
        String permissions[] = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> permissionList = new ArrayList<String>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        String[] needPermissions = new String[permissionList.size()];
        if (!permissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            ActivityCompat.requestPermissions(this, permissionList.toArray(needPermissions), 123);
        }
    }

    /**
     * Binds every view and reads the extras, then loads the poem through init and picks the first
     * panel. An upload extra goes straight to the result panel with its result text, HISTORY_MODE
     * rebuilds the marks from the saved History record, and anything else opens the exercise
     * panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_record);

        setBar((LinearLayout) findViewById(R.id.nav_layout));

        //检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            initPermission();
        findViewById(R.id.icon_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setOnClickListener(mOnClickListener);
        findViewById(R.id.nav_bak).setVisibility(View.VISIBLE);

        recordList = (RecyclerView) findViewById(R.id.poem_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(linearLayoutManager);

        mRecordLayout = (LinearLayout) findViewById(R.id.record_layout);
        mRecordRecord = (ImageButton) findViewById(R.id.record_btn_record);
        mSurface = (SurfaceView) findViewById(R.id.record_surface);

        mPlayLayout = (LinearLayout) findViewById(R.id.play_layout);
        mPlayRecord = (ImageButton) findViewById(R.id.play_btn_record);
        // Flicks the button while it is pressed. Returning false lets the click listener still
        // receive the tap, which switches to recording.
        mPlayRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ButtonEffect.startFlick(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ButtonEffect.stopFlick(v);
                }
                return false;
            }
        });
        mPlayPlay = (ImageButton) findViewById(R.id.play_btn_play);
        mPlayStop = (ImageButton) findViewById(R.id.play_btn_stop);
        mPlayComp = (TextView) findViewById(R.id.play_comp);
        mPlaySeek = (SeekBar) findViewById(R.id.play_seek);
        mPlayFav = (TextView) findViewById(R.id.play_fav);
        mPlayOrder = (TextView) findViewById(R.id.play_order);
        mPlayNext = (ImageButton) findViewById(R.id.play_btn_next);
        mPlayPre = (ImageButton) findViewById(R.id.play_btn_pre);

        mCompLayout = (LinearLayout) findViewById(R.id.comp_layout);
        mCompPlay = (ImageButton) findViewById(R.id.comp_play);
        mCompStop = (ImageButton) findViewById(R.id.comp_stop);
        mCompSeek = (SeekBar) findViewById(R.id.comp_seek);
        mCompScore = (TextView) findViewById(R.id.comp_score);
        mCompScoreDesc = (TextView) findViewById(R.id.comp_score_desc);

        mRecordRecord.setOnClickListener(mOnClickListener);
        mPlayRecord.setOnClickListener(mOnClickListener);
        mPlayPlay.setOnClickListener(mOnClickListener);
        mPlayStop.setOnClickListener(mOnClickListener);
        mPlayNext.setOnClickListener(mOnClickListener);
        mPlayPre.setOnClickListener(mOnClickListener);
        mPlayFav.setOnClickListener(mOnClickListener);
        findViewById(R.id.record_btn_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.record_btn_replay).setOnClickListener(mOnClickListener);
        mCompPlay.setOnClickListener(mOnClickListener);
        mCompStop.setOnClickListener(mOnClickListener);
        findViewById(R.id.comp_replay).setOnClickListener(mOnClickListener);
        findViewById(R.id.comp_retest).setOnClickListener(mOnClickListener);

        mHistoryLayout = (LinearLayout) findViewById(R.id.history_layout);
        mHistoryPlay = (ImageButton) findViewById(R.id.history_play);
        mHistoryStop = (ImageButton) findViewById(R.id.history_stop);
        findViewById(R.id.history_hide).setOnClickListener(mOnClickListener);
        mHistoryPlay.setOnClickListener(mOnClickListener);
        mHistoryStop.setOnClickListener(mOnClickListener);
        mHistoryScore = (TextView) findViewById(R.id.history_score);
        mHistoryScoreDesc = (TextView) findViewById(R.id.history_score_desc);

        defineView = (TextView) findViewById(R.id.sinology_define);
        defineView.setOnClickListener(mOnClickListener);
        shareTextView = (TextView) findViewById(R.id.comp_share);
        shareTextView.setOnClickListener(mOnClickListener);

        pid = getIntent().getStringExtra("pid");
        poemName = getIntent().getStringExtra("poemName");
        studyMode = getIntent().getIntExtra("studyMode", EXERCISE_MODE);

        // The surface handed to RecordHelper is placed above the window with a transparent pixel
        // format, so only what gets drawn on it covers the layout below.
        mSurface.setZOrderOnTop(true);
        mSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // init must run first because it sets poem and poemRecAdapter, which the result and
        // history code below use. initResultString must come before setResult because
        // getResultString reads errInfo.
        init();
        initResultString();

        // The upload and result extras let a caller open the screen straight on a finished result.
        // setResult parses that text and fills the score views.
        if (getIntent().getBooleanExtra("upload", false)) {
            setResult(getIntent().getStringExtra("result"));
            showLayout(TASK_MODE_DONE);
        } else if (studyMode == HISTORY_MODE) {
            showLayout(HISTORY_MODE);

            try {
                SinologyAccount account = getAccount();
                if (account != null) {
                    // Without an account the path stays unset, and playHistory cannot find the
                    // recording.
                    wavFilePath = RecordHelper.getWavPath(account.getUser(), pid);
                }

                DataOperator data = new DataOperator(this, getUserName());
                History mHistory = data.queryDataFirst(data.getRealm().where(History.class).equalTo("id", pid));
                if (mHistory != null) {
                    String score = mHistory.getScore();
                    String result = mHistory.getResult();

                    // The saved result is the full server reply that setResult stored, so its "w"
                    // array holds one entry per non-blank character, in reading order.
                    JSONObject obj = new JSONObject(result);
                    ArrayList<int[]> resultFlag = initResultFlag();
                    int count = 0;
                    JSONArray jsonArray = obj.getJSONArray("w");
                    String datas[] = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString also turns numeric entries into text, so a "w" array stored as
                        // numbers still compares equal to "0" below.
                        datas[i] = jsonArray.getString(i);
                    }

                    int number = jsonArray.length();
                    int tmpIndex = 0;
                    // mark each non-blank character whose word result is "0" as wrong
                    for (int i = 0; i < resultFlag.size(); i++) {
                        int tmpFlag[] = resultFlag.get(i);
                        for (int j = 0; j < tmpFlag.length; j++) {
                            if (tmpFlag[j] == 2) continue;
                            // Stops once the "w" entries run out, so characters past the end of
                            // the array keep flag 0.
                            if (tmpIndex == number) break;
                            if (datas[tmpIndex].equalsIgnoreCase("0")) {
                                tmpFlag[j] = 1;
                                count++;
                            }
                            tmpIndex++;
                        }
                        if (tmpIndex == number) break;
                    }
                    poemRecAdapter.setResultFlag(resultFlag);
                    recordList.setAdapter(poemRecAdapter);
                    mHistoryScore.setText(score);
                    // The history panel shows the number of wrong characters, not a feedback
                    // sentence.
                    mHistoryScoreDesc.setText(String.valueOf(count));
                }
                data.closeRealm();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showLayout(EXERCISE_MODE);
        }
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds one int array per record, with one slot per character: 2 for a blank " " entry, which
     * the marking loops skip, and 0 otherwise. setResult and the history code later set wrong
     * characters to 1. It returns an empty list when no poem is loaded.
     */
    private ArrayList<int[]> initResultFlag() {
        ArrayList<int[]> ret = new ArrayList<int[]>();
        if (poem == null)
            return ret;

        int count = poem.getRs().size();
        for (int i = 0; i < count; i++) {
            int flag[];
            OtherRecord temp = poem.getRs().get(i);
            flag = new int[temp.getPs().size()];
            for (int j = 0; j < temp.getPs().size(); j++) {
                // Both branches give a blank flag 2, whether it is the last entry of the record or
                // not.
                if (j == temp.getPs().size() - 1 && " ".equalsIgnoreCase(temp.getPs().get(j).getP())) {
                    flag[j] = 2;
                } else if (" ".equalsIgnoreCase(temp.getPs().get(j).getP())) {
                    flag[j] = 2;
                } else {
                    flag[j] = 0;
                }
            }
            ret.add(flag);
        }
        return ret;
    }

    /**
     * Loads the poem for the current pid, builds a new adapter for its records and refreshes the
     * completion, ranking and favorite widgets. It is called from onCreate and again after
     * gotoRecord changes pid. When the poem is missing it shows a toast and leaves the previous
     * views untouched.
     */
    private void init() {
        DataOperator data = new DataOperator(this);
        poem = data.queryDataFirst(data.getRealm().where(OtherPoem.class).equalTo("id", pid));

        if (poem == null) {
            Toast.makeText(this, getResources().getString(R.string.search_count_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        defineView.setVisibility(View.GONE);
        poemRecAdapter = new OtherPoemAdapter(this, poem.getRs());

        // While a result is shown (resultFlag true), the adapter keeps the flags that setResult
        // will apply instead of fresh unmarked ones.
        if (!resultFlag) {
            poemRecAdapter.setResultFlag(initResultFlag());
        }
        recordList.setAdapter(poemRecAdapter);

        // Fetches the ranking data in the background if none is cached yet, so that showRanking
        // has something to show later.
        getPoemScore();

        // A History record for this pid means the poem was scored before. Its score fills the
        // comp_ok text, and the ranking button becomes clickable.
        String mScore = getScore();
        if (mScore != null) {
            String text = String.format(getString(R.string.comp_ok), mScore);
            mPlayComp.setText(Html.fromHtml(text));
            mPlayComp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(getApplicationContext(), 12));

            Drawable drawable = getResources().getDrawable(R.drawable.comp_ok);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayComp.setCompoundDrawables(drawable, null, null, null);

            drawable = getResources().getDrawable(R.drawable.order);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayOrder.setCompoundDrawables(null, drawable, null, null);
            mPlayOrder.setTextColor(getResources().getColor(R.color.orange));
            mPlayOrder.setOnClickListener(mOnClickListener);
        } else {
            mPlayComp.setText("未完成");
            Drawable drawable = getResources().getDrawable(R.drawable.comp_not);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayComp.setCompoundDrawables(drawable, null, null, null);

            drawable = getResources().getDrawable(R.drawable.btn_collect_order);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayOrder.setCompoundDrawables(null, drawable, null, null);
            mPlayOrder.setTextColor(getResources().getColor(R.color.txt_gray));
            // Without a score the ranking button is greyed and its click listener is removed.
            mPlayOrder.setOnClickListener(null);
        }

        if (isFavorite()) {
            Drawable drawable = getResources().getDrawable(R.drawable.fav_ed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayFav.setCompoundDrawables(null, drawable, null, null);
            mPlayFav.setTextColor(getResources().getColor(R.color.orange));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_collect_effect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPlayFav.setCompoundDrawables(null, drawable, null, null);
            mPlayFav.setTextColor(getResources().getColor(R.color.txt_gray));
        }
        data.closeRealm();
    }

    /**
     * Clears all marks and the adapter's setIsYLflag state before a new recording, and sets the
     * adapter again so that the rows redraw unmarked.
     */
    private void resetPoemAdapter() {
        poemRecAdapter.setResultFlag(initResultFlag());
        poemRecAdapter.setIsYLflag(false);
        recordList.setAdapter(poemRecAdapter);
    }

    /**
     * Returns null when nobody is logged in. Callers still send that value on to the server calls.
     */
    private String getToken() {
        SinologyAccount account = getAccount();
        if (account != null) {
            return account.getToken();
        }
        return null;
    }

    /**
     * Only raises the account's best score. A lower or equal score leaves it unchanged.
     */
    private void setBest(int score) {
        DataOperator data = new DataOperator(this);
        SinologyAccount account = getAccount();
        if (account != null) {
            data.getRealm().beginTransaction();
            if (score > account.getBestScore())
                account.setBestScore(score);
            data.getRealm().commitTransaction();
        }
        data.closeRealm();
    }

    /**
     * Returns the stored score text from this user's History record for pid, or null when the poem
     * has not been scored.
     */
    private String getScore() {
        DataOperator data = new DataOperator(this, getUserName());
        History mHistory = data.queryDataFirst(data.getRealm().where(History.class).equalTo("id", pid));
        String mScore = null;
        if (mHistory != null) {
            mScore = mHistory.getScore();
        }

        data.closeRealm();
        return mScore;
    }

    /**
     * True when at least one Favorite record with this pid exists in the store opened with the
     * user name.
     */
    private boolean isFavorite() {
        DataOperator data = new DataOperator(this, getUserName());

        RealmResults<Favorite> results = data.queryDataAll(data.getRealm().where(Favorite.class).equalTo("id", pid));
        boolean isFav = results.size() > 0;

        data.closeRealm();
        return isFav;
    }

    /**
     * True when a PoemScore whose id field equals pid exists. Note that getPoemScore and
     * showRanking match on the pid field instead.
     */
    private boolean hasScore() {
        DataOperator data = new DataOperator(this, getUserName());
        PoemScore mScore = data.queryDataFirst(data.getRealm().where(PoemScore.class).equalTo("id", pid));

        data.closeRealm();
        return mScore != null;
    }

    /**
     * When no PoemScore is cached for pid and a user is logged in, it posts the token, pid and s
     * to the server on a new thread. A reply with ret 0 is saved as a PoemScore. With a cached
     * score or no account, nothing is sent.
     */
    private void getPoemScore() {
        final DataOperator data = new DataOperator(this, getUserName());
        PoemScore mScore = data.queryDataFirst(data.getRealm().where(PoemScore.class).equalTo("pid", pid));
        if (mScore == null) {
            final SinologyAccount account = getAccount();
            if (account == null)
                return;

            try {
                JSONObject obj = new JSONObject();
                obj.put("t", account.getToken());
                obj.put("pid", pid);
                obj.put("s", 0);

                // request frame: a leading and a trailing zero byte around the JSON text
                byte[] temp = obj.toString().getBytes();
                final byte[] buff = new byte[temp.length + 2];
                System.arraycopy(temp, 0, buff, 1, temp.length);
                buff[buff.length - 1] = 0x00;

                // The network call runs off the main thread. The activity does not wait for it;
                // showRanking only finds data after this thread has saved it.
                new Thread() {
                    @Override
                    public void run() {
                        NetUtil netUtil = new NetUtil(OtherRecordActivity.this);
                        byte[] result = netUtil.getPoemScore(buff);
                        if (result != null) {
                            String text = new String(result);
                            try {
                                JSONObject obj = new JSONObject(text);
                                int ret = obj.getInt("ret");
                                if (ret == 0) {
                                    JSONArray scores = obj.getJSONArray("data");
                                    JSONObject json_all = new JSONObject();
                                    json_all.put("pid", pid);
                                    json_all.put("scores", scores);
                                    // A separate DataOperator is opened on this thread, because
                                    // Realm instances cannot be shared across threads.
                                    DataOperator data = new DataOperator(OtherRecordActivity.this, getUserName());
                                    // Stored shape: {"pid": pid, "scores": data array}.
                                    // PoemScore.getScores later reads that array as ScoreItem
                                    // entries with u and sc fields.
                                    data.saveOrUpdateFromJson(PoemScore.class, json_all.toString());
                                    data.refeshRealm();
                                    data.closeRealm();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                        }
                        netUtil.close();
                    }
                }.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.closeRealm();
    }

    /**
     * Opens RankingDialog with parallel arrays of user names and scores from the cached PoemScore.
     * When nothing is cached yet, the click does nothing.
     */
    private void showRanking() {
        DataOperator data = new DataOperator(this, getUserName());
        PoemScore mScore = data.queryDataFirst(data.getRealm().where(PoemScore.class).equalTo("pid", pid));
        if (mScore != null) {
            RankingDialog dialog = new RankingDialog();

            RealmList<ScoreItem> items = mScore.getScores();
            int count = items.size();
            String us[] = new String[count];
            String ss[] = new String[count];
            for (int i = 0; i < count; i++) {
                us[i] = items.get(i).getU();
                ss[i] = items.get(i).getSc();
            }
            dialog.setData(us, ss);
            dialog.show(getFragmentManager(), "RankingDialog");
        }
        data.closeRealm();
    }

    /**
     * Hides all four panels, then shows the one for mode, so exactly one panel is visible for the
     * four known modes. historyShow is reset first, so it is true only after HISTORY_MODE.
     */
    protected void showLayout(int mode) {
        historyShow = false;
        mHistoryLayout.setVisibility(View.GONE);
        mRecordLayout.setVisibility(View.GONE);
        mPlayLayout.setVisibility(View.GONE);
        mCompLayout.setVisibility(View.GONE);
        switch (mode) {
            case EXERCISE_MODE:
                mPlayLayout.setVisibility(View.VISIBLE);
                break;
            case TASK_MODE_CURRENT:
                mRecordLayout.setVisibility(View.VISIBLE);
                break;
            case TASK_MODE_DONE:
                mCompLayout.setVisibility(View.VISIBLE);
                break;
            case HISTORY_MODE:
                historyShow = true;
                mHistoryLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Updates the favorite icon and colour from isAdd, then toggles the stored record. With no
     * Favorite for pid it creates one named after the lesson; otherwise it removes the first
     * match. The caller passes !isFavorite(), so the icon and the stored state flip together. The
     * server is notified afterwards.
     */
    private void setFav(boolean isAdd) {
        Drawable drawable = null;
        if (isAdd) {
            drawable = getResources().getDrawable(R.drawable.fav_ed);
            mPlayFav.setTextColor(getResources().getColor(R.color.orange));
        } else {
            drawable = getResources().getDrawable(R.drawable.fav);
            mPlayFav.setTextColor(getResources().getColor(R.color.txt_gray));
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mPlayFav.setCompoundDrawables(null, drawable, null, null);

        DataOperator data = new DataOperator(this, getUserName());
        RealmResults<Favorite> results = data.queryDataAll(data.getRealm().where(Favorite.class).equalTo("id", pid));
        // Rebuilds the lesson name, for example "<type name> 第2课", so the new Favorite gets a
        // readable name.
        poemName = getOtherPoemName(pid);

        data.getRealm().beginTransaction();
        if (results.size() == 0) {
            JSONObject json = new JSONObject();
            Favorite mFavorite = data.getRealm().createObject(Favorite.class);
            mFavorite.setId(pid);
            mFavorite.setDoFlag(false);
            mFavorite.setName(poemName);
        } else {
            results.remove(0);
        }
        data.getRealm().commitTransaction();
        data.getRealm().close();
        upFavorite(getToken(), pid);
    }

    /**
     * Sends the token and pid to the favorite endpoint on a new thread. The request uses the same
     * zero-byte framing as getPoemScore: the buffer is two bytes longer than the JSON and the text
     * starts at offset 1.
     */
    private void upFavorite(String token, String pid) {
        JSONObject json_up = null;
        try {
            json_up = new JSONObject();
            json_up.put("t", token);
            json_up.put("pid", pid);

            byte[] temp = json_up.toString().getBytes();
            final byte[] buff = new byte[temp.length + 2];
            System.arraycopy(temp, 0, buff, 1, temp.length);
            buff[buff.length - 1] = 0x00;

            new Thread() {
                @Override
                public void run() {
                    NetUtil netUtil = new NetUtil(OtherRecordActivity.this);
                    byte[] result = netUtil.favorite(buff);
                    if (result != null) {
                        String text = new String(result);
                        try {
                            JSONObject obj = new JSONObject(text);
                            // The reply's ret and msg are read but not used. A reply without them
                            // only logs the JSONException.
                            obj.getInt("ret");
                            obj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            netUtil.close();
                        }
                    }
                    netUtil.close();
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the account's task index i and sub-index si to the server on a new thread, with the
     * same zero-byte framing. The reply is only checked for parseable ret and msg fields.
     */
    private void upTaskInfo(String token, int i, int si) {
        JSONObject json_up;
        try {
            json_up = new JSONObject();
            json_up.put("t", token);
            json_up.put("i", i);
            json_up.put("si", si);

            byte[] temp = json_up.toString().getBytes();
            final byte[] buff = new byte[temp.length + 2];
            System.arraycopy(temp, 0, buff, 1, temp.length);
            buff[buff.length - 1] = 0x00;

            new Thread() {
                @Override
                public void run() {
                    NetUtil netUtil = new NetUtil(OtherRecordActivity.this);
                    byte[] result = netUtil.setTaskInfo(buff);
                    if (result != null) {
                        String text = new String(result);
                        try {
                            JSONObject obj = new JSONObject(text);
                            obj.getInt("ret");
                            obj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            netUtil.close();
                        }
                    }
                    netUtil.close();
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the poem next to the current one (direction > 0 for the next, otherwise the previous)
     * among the poems of the same type, and reloads the screen for it. The query runs
     * asynchronously, and the listener does the work once the results arrive.
     */
    private void gotoRecord(final int direction) {
        final DataOperator data = new DataOperator(this);
        Realm realm = data.getRealm();
        final OtherPoem poem = realm.where(OtherPoem.class).equalTo("id", pid).findFirst();
        String t = poem.getT();
        // Neighbours are the poems sharing this poem's t, narrowed to the same st when st is
        // non-empty. getOtherPoemName numbers lessons within the same set.
        final RealmQuery<OtherPoem> query = realm.where(OtherPoem.class).equalTo("t", t);
        if (poem.getSt() != null && !"".equalsIgnoreCase(poem.getSt()))
            query.equalTo("st", poem.getSt());

        // findAllAsync returns at once. The change listener fires when the results are loaded, and
        // it closes the DataOperator after use.
        final RealmResults<OtherPoem> otherPoems = query.findAllAsync();
        otherPoems.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<OtherPoem>>() {
            @Override
            public void onChange(RealmResults<OtherPoem> otherPoems1, OrderedCollectionChangeSet changeSet) {
                if (otherPoems != null && otherPoems.size() > 0) {
                    OtherPoem mPoem = getNextOrPrePoem(direction, otherPoems, poem);
                    if (mPoem != null) {
                        // Replacing pid before init makes init, and every later query, act on the
                        // new poem.
                        pid = mPoem.getId();
                        init();
                    } else {
                        Toast.makeText(OtherRecordActivity.this, "没有古诗了!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OtherRecordActivity.this, "没有古诗了!", Toast.LENGTH_LONG).show();
                }
                data.closeRealm();
            }
        });
    }

    /**
     * Finds the current poem's position by id, then returns the neighbour in the requested
     * direction, or null at either end. Example with ids [a,b,c] and current b: forward gives c,
     * backward gives a. With current c, forward gives null. If the id is not found, index ends
     * equal to the list size, so forward gives null and backward gives the last poem.
     */
    private OtherPoem getNextOrPrePoem(int direction, RealmResults<OtherPoem> otherPoems, OtherPoem poem) {
        OtherPoem mOtherPoem = null;
        if (otherPoems != null && otherPoems.size() > 0) {
            int index = 0;
            for (OtherPoem temp : otherPoems) {
                if (temp.getId().equalsIgnoreCase(poem.getId())) {
                    break;
                }
                index++;
            }
            int size = otherPoems.size() - 1;
            if (direction > 0) {
                if (index < size) {
                    mOtherPoem = otherPoems.get(index + 1);
                }
            } else {
                if (index != 0) {
                    mOtherPoem = otherPoems.get(index - 1);
                }
            }
        }
        return mOtherPoem;
    }

    /**
     * Creates a new cancelable spinner dialog on every call and stores it in progress.
     * closeProgress relies on this field.
     */
    void showProgress() {
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("古诗词诵读");
        progress.setMessage("正在下载音频，请稍候……");
        progress.setIndeterminate(false);
        progress.setCancelable(true);
        progress.setProgress(10000);
        progress.show();
    }

    /**
     * Dismisses the dialog only while it is still showing, so a dialog the user already cancelled
     * is left alone.
     */
    void closeProgress() {
        if (progress.isShowing())
            progress.cancel();
    }

    /**
     * Receives the download result from playHistory's thread on the main thread. It closes the
     * spinner, plays the file when ret is 0, and otherwise shows a failure alert.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ret = msg.getData().getInt("ret");
            closeProgress();
            if (ret == 0) {
                playMy();
            } else {
                new AlertDialog.Builder(OtherRecordActivity.this).setTitle("获取音频失败").setMessage("获取音频失败请重试！").setPositiveButton("确定", null).show();
            }
        }
    };

    /**
     * Plays the saved recording if the file exists. Otherwise it requests the recording with
     * token, user and pid on a new thread, saves it to wavFilePath, and lets the Handler start
     * playback. With no account it returns before any request or spinner.
     */
    private void playHistory() {
        final File f = new File(wavFilePath);
        if (f.exists()) {
            playMy();
        } else {
            try {
                final SinologyAccount account = getAccount();
                if (account == null)
                    return;

                JSONObject json = new JSONObject();
                json.put("t", account.getToken());
                json.put("u", account.getUser());
                json.put("pid", pid);

                byte[] temp = json.toString().getBytes();
                final byte[] buff = new byte[temp.length + 2];
                System.arraycopy(temp, 0, buff, 1, temp.length);
                buff[buff.length - 1] = 0x00;

                new Thread() {
                    @Override
                    public void run() {
                        NetUtil netUtil = new NetUtil(OtherRecordActivity.this);
                        byte[] result = netUtil.getWav(buff);
                        int ret = -1;
                        if (result != null) {
                            // the response is a zero-terminated JSON header followed by the wav data
                            int index = 0;
                            for (int i = 0; i < result.length; i++) {
                                if (result[i] == 0x00) {
                                    index = i + 1;
                                    break;
                                }
                            }
                            byte[] tmp;
                            // tmp keeps the header together with its terminating zero byte. When
                            // the reply has no zero byte, the whole reply is parsed as JSON and
                            // index stays 0.
                            if (index > 0) {
                                tmp = new byte[index];
                                for (int i = 0; i < tmp.length; i++) {
                                    tmp[i] = result[i];
                                }
                            } else {
                                tmp = result;
                            }
                            String text = new String(tmp);
                            try {
                                JSONObject obj = new JSONObject(text);
                                ret = obj.getInt("ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                            // Only on ret 0 are the bytes after the header written to the file.
                            // With index 0, that is the whole reply.
                            if (ret == 0) {
                                try {
                                    FileOutputStream fos = new FileOutputStream(f);
                                    fos.write(result, index, result.length - index);
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    netUtil.close();
                                }
                            }
                        }
                        netUtil.close();
                        // A message is sent in every case, with ret -1 when there was no reply or
                        // the header did not parse, so the spinner is always closed.
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt("ret", ret);
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The spinner is shown after the thread starts. This still works because the Handler
            // runs on this main thread and cannot handle the message until this call returns, by
            // which time progress is set.
            showProgress();
        }
    }

    /**
     * Players still to play after the first one, in order. Each completion polls the next player
     * from here.
     */
    private ArrayBlockingQueue<MediaPlayer> mPlayQueue;
    /**
     * The player currently sounding. Chained playback and single-file playback both use this
     * field, so stopPlay acts on whichever playback started last.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mNextPlayer;
    /**
     * Reused for each asset opened in playAll, so only the last descriptor remains referenced.
     */
    private AssetFileDescriptor mFd;

    /**
     * Prepares one MediaPlayer per record from the assets and links them with setNextMediaPlayer,
     * so the records play back to back without gaps. Only the first player is started here. Any
     * exception during preparation is logged, and playback does not start.
     */
    private void playAll() {
        int Size = poem.getRs().size();
        mPlayQueue = new ArrayBlockingQueue<MediaPlayer>(Size);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Each record's audio is the asset record/<record id>.mp3.
            mFd = getAssets().openFd("record/" + poem.getRs().get(0).getId() + ".mp3");
            mMediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
            mMediaPlayer.prepare();
            mCurrentPlayer = mMediaPlayer;
            mCurrentPlayer.setOnCompletionListener(mOnCompletionListener);
            // chain the remaining records so they play back to back
            for (int i = 1; i < Size; i++) {
                mNextPlayer = new MediaPlayer();
                mNextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mFd = getAssets().openFd("record/" + poem.getRs().get(i).getId() + ".mp3");
                mNextPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
                mNextPlayer.prepare();
                mNextPlayer.setOnCompletionListener(mOnCompletionListener);
                // MediaPlayer starts the linked next player by itself when this one completes, so
                // no code runs between records.
                mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                mCurrentPlayer = mNextPlayer;
                mPlayQueue.offer(mNextPlayer);
            }

            mPlayPlay.setVisibility(View.GONE);
            mPlayStop.setVisibility(View.VISIBLE);
            playing = true;
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs as each chained player finishes. It releases the finished player and moves mMediaPlayer
     * to the next one from the queue. Example with three records: the queue starts as [p2, p3].
     * After p1 finishes, mMediaPlayer is p2; after p2, it is p3. After p3 the poll returns null,
     * playing is cleared and the play button returns.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = mPlayQueue.poll();
            if (mMediaPlayer == null) {
                playing = false;
                mPlayPlay.setVisibility(View.VISIBLE);
                mPlayStop.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Plays the file at wavFilePath once, unless a playback is already running. In the history
     * panel it only swaps the history buttons. Otherwise it also drives mCompSeek and sets
     * playing. On completion, or on any failure, the player is stopped and released.
     */
    protected void playMy() {
        try {
            if (playing)
                return;

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(this, Uri.parse(wavFilePath));
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayMy();
                }
            });
            if (historyShow) {
                mHistoryPlay.setVisibility(View.GONE);
                mHistoryStop.setVisibility(View.VISIBLE);
            } else {
                // The seek bar is moved by polling: update reschedules itself every 20 ms and
                // stops once playing is cleared.
                mHandler = new Handler();
                update = new Runnable() {
                    @Override
                    public void run() {
                        if (!playing) return;
                        mCompSeek.setProgress(mMediaPlayer.getCurrentPosition());
                        if (Build.VERSION.SDK_INT >= 21) {
                            mCompSeek.setProgressBackgroundTintList(ColorStateList.valueOf(0xEF6010));
                        }
                        mHandler.postDelayed(update, 20);
                    }
                };
                mHandler.postDelayed(update, 20);
                // Both the seek maximum and the progress are in milliseconds, so the bar fills as
                // the file plays.
                mCompSeek.setMax(mMediaPlayer.getDuration());
                playing = true;
                mCompPlay.setVisibility(View.GONE);
                mCompStop.setVisibility(View.VISIBLE);
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    /**
     * Calls stop on the player only while playing is set, then releases it whether or not it was
     * playing.
     */
    protected void stopPlay() {
        if (mMediaPlayer != null) {
            if (playing)
                mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        playing = false;
    }

    /**
     * Stops the current chained player and clears the queue, so no queued player is moved into
     * mMediaPlayer afterwards.
     */
    protected void stopPlayAll() {
        stopPlay();
        mPlayPlay.setVisibility(View.VISIBLE);
        mPlayStop.setVisibility(View.GONE);
        if (mPlayQueue != null) mPlayQueue.clear();
    }

    /**
     * Stops the single-file playback and restores the play buttons of whichever panel started it,
     * resetting the seek bar in the comparison panel.
     */
    protected void stopPlayMy() {
        stopPlay();
        if (historyShow) {
            mHistoryPlay.setVisibility(View.VISIBLE);
            mHistoryStop.setVisibility(View.GONE);
        } else {
            mCompSeek.setProgress(0);
            mCompPlay.setVisibility(View.VISIBLE);
            mCompStop.setVisibility(View.GONE);
        }
    }

    /**
     * Created anew by each startRecord. stopRecord and clearRecord do nothing until the first
     * recording starts.
     */
    RecordHelper mRecordHelper;

    /**
     * Without a logged-in account it opens LoginActivity and closes this screen. Otherwise it
     * starts a new recording that draws on mSurface in orange with a 1-pixel stroke.
     */
    protected void startRecord() {
        SinologyAccount account = getAccount();
        if (account == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Clearing the flag lets the next init give the adapter fresh, unmarked flags.
            resultFlag = false;
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStrokeWidth(1.0f);
            mRecordHelper = new RecordHelper(mSurface, paint, account.getUser(), pid);
            mRecordHelper.startRecord();
        }
    }

    protected void stopRecord() {
        if (mRecordHelper != null) mRecordHelper.stopRecord();
    }

    protected void clearRecord() {
        if (mRecordHelper != null) mRecordHelper.clearRecord();
    }

    /**
     * True once a result text has been passed to setResult, and false again after startRecord.
     * init reads it to decide whether to reset the adapter's flags.
     */
    private boolean resultFlag = false;

    /**
     * Parses the server's scoring reply, marks wrong characters, shows the score and a feedback
     * sentence, saves the reply as History and, in the current-task mode, advances the task. A
     * null text or a ret other than 0 shows the network-failure text. Malformed JSON is only
     * logged, and the views keep their previous text.
     */
    public void setResult(String text) {
        if (text != null) {
            resultFlag = true;
            try {
                JSONObject obj = new JSONObject(text);
                int ret = obj.getInt("ret");
                if (ret == 0) {
                    // "w" holds one int per non-blank character, where 0 means the character was
                    // read wrong. "p" is passed to the adapter as it is.
                    JSONArray jsonArray = obj.getJSONArray("w");
                    int number = jsonArray.length();
                    int data[] = new int[number];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        data[i] = jsonArray.getInt(i);
                    }

                    jsonArray = obj.getJSONArray("p");
                    int pData[] = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        pData[i] = jsonArray.getInt(i);
                    }

                    ArrayList<int[]> resultFlag = initResultFlag();
                    int count = 0;
                    int tmpIndex = 0;
                    // Same marking as in the history path. Example: flags [[0,0],[2,0]] with w
                    // [1,0,0] marks row 0 slot 1 and row 1 slot 1, so count is 2. Once the entries
                    // run out, every later row breaks at its first non-blank slot.
                    for (int i = 0; i < resultFlag.size(); i++) {
                        int tmpFlag[] = resultFlag.get(i);
                        for (int j = 0; j < tmpFlag.length; j++) {
                            if (tmpFlag[j] == 2) continue;
                            if (tmpIndex == number) break;
                            if (data[tmpIndex] == 0) {
                                tmpFlag[j] = 1;
                                count++;
                            }
                            tmpIndex++;
                        }
                    }

                    poemRecAdapter.setResultFlag(resultFlag);
                    poemRecAdapter.setResultYL(pData, false);

                    recordList.setAdapter(poemRecAdapter);

                    int score = obj.getInt("sc");
                    mCompScore.setText(String.valueOf(score));
                    mCompScoreDesc.setText(getResultString(count));

                    Date now = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    // Only raises the stored best score when this score is higher.
                    setBest(score);

                    poemName = getOtherPoemName(pid);

                    // The raw reply is stored as the History result, so the HISTORY_MODE path in
                    // onCreate can mark the characters again from the same "w" array later.
                    JSONObject history = new JSONObject();
                    history.put("id", pid);
                    history.put("name", poemName);
                    history.put("date", dateFormat.format(now));
                    history.put("score", String.valueOf(score));
                    history.put("result", text);

                    DataOperator dataOperator = new DataOperator(this, getUserName());
                    dataOperator.saveOrUpdateFromJsonObject(History.class, history);

                    // A score above 70 (70 itself fails) moves the task on. Example with
                    // taskSubCount 3: subIndex 1 becomes 2, while subIndex 2 (the last) wraps to 0
                    // and taskIndex goes up by 1. The new indices are then sent to the server.
                    if (studyMode == TASK_MODE_CURRENT) {
                        if (score > 70) {
                            SinologyAccount account = getAccount();
                            if (account == null) {
                                startActivity(new Intent(this, LoginActivity.class));
                                finish();
                            } else {
                                dataOperator.getRealm().beginTransaction();
                                HashMap<String, Integer> task = new HashMap<String, Integer>();
                                if ((account.getTaskSubCount() - 1) == account.getTaskSubIndex()) {
                                    account.setTaskSubIndex(0);
                                    account.setTaskIndex(account.getTaskIndex() + 1);
                                } else {
                                    account.setTaskSubIndex(account.getTaskSubIndex() + 1);
                                }

                                dataOperator.getRealm().commitTransaction();

                                upTaskInfo(account.getToken(), account.getTaskIndex(), account.getTaskSubIndex());
                            }
                        } else {
                            // A failing score replaces the feedback sentence with this message.
                            // The score itself still stays saved in History.
                            mCompScoreDesc.setText("您的错误有点多，需要继续努力才能过关哦！");
                        }
                    }
                    dataOperator.closeRealm();
                } else {
                    mCompScore.setText("测试失败，请检查网络是否畅通！");
                    mCompScoreDesc.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mCompScore.setText("测试失败，请检查网络是否畅通！");
            mCompScoreDesc.setText("");
        }
    }

    /**
     * Six lists, for 0, 1, 2, 3, 4 and 5-or-more errors. Their order must match the count index
     * used by getResultString.
     */
    private void initResultString() {
        errInfo = new ArrayList<ArrayList<String>>();

        ArrayList<String> arrs = new ArrayList<String>();
        arrs.add("恭喜，您读得非常好，完全正确！");
        arrs.add("您读得太好了，全对了！");
        errInfo.add(arrs);

        arrs = new ArrayList<String>();
        arrs.add("恭喜您，您的朗读很准确，只错了1个哦!");
        arrs.add("您的朗读已经快接近完美了，加油！");
        arrs.add("再加把油，马上就全对了哦！");
        errInfo.add(arrs);

        arrs = new ArrayList<String>();
        arrs.add("您读得很不错，继续加油！");
        arrs.add("您的朗读只有2处错误，加油！");
        errInfo.add(arrs);

        arrs = new ArrayList<String>();
        arrs.add("您的朗读整体不错，请继续努力！");
        arrs.add("您的朗读有3处错误，期待下次能全对！");
        errInfo.add(arrs);

        arrs = new ArrayList<String>();
        arrs.add("有4处错误哦，还需加油哦！");
        arrs.add("您的朗读还有提高的空间哦!");
        errInfo.add(arrs);

        arrs = new ArrayList<String>();
        arrs.add("您的朗读错误偏多，还需要继续努力哦！");
        arrs.add("您的朗读错误偏多，期待下次能更好哦");
        errInfo.add(arrs);

    }

    /**
     * Picks a random sentence from the list for i errors. Any count above 5 uses the last list.
     * Example: i = 2 returns one of the two entries at index 2, and i = 9 returns one from index
     * 5.
     */
    private String getResultString(int i) {
        ArrayList<String> arr = null;
        if (i <= 5) {
            arr = errInfo.get(i);
        } else {
            arr = errInfo.get(errInfo.size() - 1);
        }
        int size = arr.size();
        return arr.get(new Random().nextInt(size));
    }

    /**
     * Stops the recording and hands the file to UploadService with pid and token, then binds to
     * the service. The result arrives in conn's listener. Meanwhile UploadDialog offers to
     * continue in the background or to cancel.
     */
    protected void uploadRecord() {
        if (uploading) return;
        uploading = true;
        uploadDlg = new UploadDialog();
        uploadDlg.setCallBack(new UploadDialog.CallBack() {
            @Override
            public void uploadBg() {
                upLoadBg();
            }

            @Override
            public void uploadCancel() {
                OtherRecordActivity.this.uploadCancel();
            }
        });
        uploadDlg.show(getFragmentManager(), "UploadDialog");

        // The path is taken again from the user name, so the service receives the file that
        // RecordHelper wrote for this user and pid.
        wavFilePath = RecordHelper.getWavPath(getUserName(), pid);
        stopRecord();
        clearRecord();

        String pids = "";
        for (int i = 0; i < poem.getRs().size(); i++) {
            pids += poem.getRs().get(i).getId();
            pids += " ";
        }
        UploadService.start(this, pid, wavFilePath, getToken());
        bindService(new Intent(this, UploadService.class), conn, BIND_AUTO_CREATE);
        uploading = false;
    }

    /**
     * Tells the service to keep uploading without this screen, then unbinds and closes the
     * activity. The dialog is dismissed with state loss allowed, because the activity is
     * finishing.
     */
    protected void upLoadBg() {
        if (mBinder == null)
            return;
        mBinder.uploadBg();
        unbindService(conn);
        finish();
        if (uploadDlg != null) uploadDlg.dismissAllowingStateLoss();
    }

    /**
     * Like upLoadBg, it does nothing until the service has bound.
     */
    protected void uploadCancel() {
        if (mBinder == null)
            return;
        mBinder.cancel();
        unbindService(conn);
        // After cancelling, the screen returns to the exercise panel instead of showing a result.
        showLayout(EXERCISE_MODE);
        if (uploadDlg != null) uploadDlg.dismissAllowingStateLoss();
    }

    /**
     * When bound, it registers a listener on the binder. Both completion and failure go through
     * setResult and then show the result panel, unbind and dismiss the upload dialog.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (UploadService.UploadBinder) service;
            mBinder.setUploadListener(new UploadService.UploadListener() {
                @Override
                public void onComplete(String result) {
                    setResult(result);
                    showLayout(TASK_MODE_DONE);
                    unbindService(conn);
                    if (uploadDlg != null) uploadDlg.dismissAllowingStateLoss();
                }

                @Override
                public void onFaild(int errCode, String msg) {
                    setResult(msg);
                    showLayout(TASK_MODE_DONE);
                    unbindService(conn);
                    if (uploadDlg != null) uploadDlg.dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Single handler for every clickable view on the screen, dispatched by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_bak:
                    finish();
                    break;
                case R.id.comp_stop:
                case R.id.history_stop:
                    stopPlayMy();
                    break;
                case R.id.history_play:
                    playHistory();
                    break;
                case R.id.comp_play:
                    playMy();
                    break;
                case R.id.history_hide:
                    showLayout(EXERCISE_MODE);
                    break;
                case R.id.comp_share:
                    // Saves a screenshot path in test_image. The getScore and getAccount results
                    // are not used here.
                    test_image = ScreenShot.shoot(OtherRecordActivity.this);
                    getScore();
                    getAccount();
                    break;
                case R.id.record_btn_record:
                // Recording and retesting both end in uploadRecord, which stops the current
                // recording and sends it.
                case R.id.comp_retest:
                    uploadRecord();
                    break;
                case R.id.comp_replay:
                    showLayout(EXERCISE_MODE);
                    stopPlayMy();
                    break;
                case R.id.play_order:
                    showRanking();
                    break;
                case R.id.record_btn_cancel:
                    stopRecord();
                    clearRecord();
                    showLayout(EXERCISE_MODE);
                    break;
                case R.id.record_btn_replay:
                    stopRecord();
                    clearRecord();
                    startRecord();
                    break;

                case R.id.play_btn_next:
                    stopPlayAll();
                    gotoRecord(1);
                    break;
                case R.id.play_btn_pre:
                    stopPlayAll();
                    gotoRecord(-1);
                    break;
                // Unmarks the rows and stops any playback before switching to the record panel and
                // starting a new recording.
                case R.id.play_btn_record:
                    resetPoemAdapter();
                    stopPlayAll();
                    showLayout(TASK_MODE_CURRENT);
                    startRecord();
                    break;
                case R.id.play_btn_play:
                    playAll();
                    break;
                case R.id.play_btn_stop:
                    stopPlayAll();
                    break;
                case R.id.play_fav:
                    // The new state is the inverse of what is stored now, so repeated taps
                    // alternate between adding and removing.
                    setFav(!isFavorite());
                    break;
                case R.id.icon_search:
                    SearchActivity.start(OtherRecordActivity.this);
                    break;
            }
        }
    };

    /**
     * The account whose state is 1 counts as the logged-in one. Returns null when there is none.
     */
    public SinologyAccount getAccount() {
        DataOperator data = new DataOperator(this);
        SinologyAccount account = data.queryDataFirst(data.getRealm().where(SinologyAccount.class).equalTo("state", 1));
        data.closeRealm();
        return account;

    }

    /**
     * The logged-in account's user name, or null when nobody is logged in.
     */
    public String getUserName() {
        DataOperator data = new DataOperator(this);
        SinologyAccount account = data.queryDataFirst(data.getRealm().where(SinologyAccount.class).equalTo("state", 1));
        String user = account != null ? account.getUser() : null;
        data.closeRealm();
        return user;
    }

    /**
     * Builds the lesson label from the type's c field and the poem's 1-based position among poems
     * with the same t (and st when set). Example: the second poem of its set gives "<c> 第2课".
     */
    private String getOtherPoemName(String pid) {
        DataOperator data = new DataOperator(this);
        Realm realm = data.getRealm();
        OtherPoem poem = realm.where(OtherPoem.class).equalTo("id", pid).findFirst();

        Realm realm2 = data.getRealm();
        String t = poem.getT();
        RealmQuery<OtherType> query = realm2.where(OtherType.class).equalTo("t", t);
        RealmQuery<OtherPoem> query2 = realm.where(OtherPoem.class).equalTo("t", t);
        if (poem.getSt() != null && !"".equalsIgnoreCase(poem.getSt())) {
            query2.equalTo("st", poem.getSt());
            query.equalTo("st", poem.getSt());
        }

        RealmResults<OtherPoem> poems = query2.findAll();
        OtherType type = query.findFirst();

        int index = 0;
        index = getIndexOfPoem(poems, pid);
        return type.getC() + " " + "第" + index + "课";
    }

    /**
     * Returns the 1-based position of pid in the list. Example: ids [a,b,c] with pid b gives 2. An
     * id that is not found gives the list size plus 1, and an empty or null list gives 0.
     */
    private int getIndexOfPoem(RealmResults<OtherPoem> otherPoems, String pid) {
        int index = 0;
        if (otherPoems != null && otherPoems.size() > 0) {
            for (OtherPoem temp : otherPoems) {
                if (temp.getId().equalsIgnoreCase(pid)) {
                    break;
                }
                index++;
            }
            index++;
        }
        return index;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the player when a playback is running as the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playing && mMediaPlayer != null) {
            stopPlay();
        }
    }

}
