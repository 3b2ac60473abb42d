/*
 * Displays one poem of a level-based recitation game, together with the per-character marks from
 * its last attempt, and lets the user record, upload, score and replay a reading. onCreate and
 * changePoemPreOrNext set the shared state (pid, passNumber, the static poemCount and isShowRead),
 * then init loads the Poem, Sinology and GamePoem records through DataOperator and picks one of
 * four panels with showLayout. A recording made by RecordHelper is sent by UploadService, which is
 * bound through conn; the upload listener hands the JSON reply to setResult. setResult marks the
 * wrong characters, stores the score with setBest and checks the level threshold with isPassGame.
 * When the poem passes, it advances the account's task indices and shows either a timed result
 * dialog that moves on to the next poem or, on the fifth poem, the level summary. isShowRead
 * decides throughout whether the score/result/msc fields or the scoreHeart/resultHeart/msc1 fields
 * are read and written.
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
import android.content.res.Resources;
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
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.RecordHelper;
import com.valdaria.sinology.common.ScreenShot;
import com.valdaria.sinology.common.ShareSDKUtil;
import com.valdaria.sinology.common.UploadService;
import com.valdaria.sinology.common.WebChatUtil;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.Poem;
import com.valdaria.sinology.model.PoemScore;
import com.valdaria.sinology.model.RealmInteger;
import com.valdaria.sinology.model.Record;
import com.valdaria.sinology.model.ScoreItem;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.service.GameService;
import com.valdaria.sinology.ui.adapter.PoemPassGameAdapter;
import com.valdaria.sinology.widget.DeDailog;
import com.valdaria.sinology.widget.PassGameDailog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ActivityManagerUtils;
import util.DataOperator;
import util.LogUtils;
import util.Utils;

/**
 * 通关展示页面
 */

public class PassGameActivity extends BaseActivity {

    /**
     * Log tag passed to LogUtils for the upload and result messages.
     */
    private static final String TAG = PassGameActivity.class.getName();

    /**
     * Poems per level: showPreNextBtn hides the next button at this count, getPre and getNext wrap
     * to the neighbouring level here, and setResult skips the result popup and opens the level
     * summary on this poem instead.
     */
    private static final int maxPoemNum = 5;
    /**
     * Highest level number; getNext refuses to go past it, and showNextTask passes one less as the
     * task index when the current level equals it.
     */
    private static final int maxPassNumber = 24;
    /**
     * Set true by setResult as soon as a non-null reply arrives, and reset by startRecord and
     * changePoemPreOrNext; init gives the fresh adapter all-zero marks only while it is false.
     * Locals with the same name in showPassedPoemResult and setResult shadow it.
     */
    private boolean resultFlag = false;
    /**
     * Position (1 to 5) of the shown poem within its level, used in the title and for navigation.
     * It is static, so it is shared by every instance; onCreate reads it from the intent and
     * changePoemPreOrNext writes it through the class name because a local there shadows it.
     */
    private static int poemCount;
    /**
     * True when the GamePoem model is "0". It selects score, result and msc rather than
     * scoreHeart, resultHeart and msc1, the "0"/"1" file-name suffix, and the mode number sent on
     * upload and download.
     */
    private static boolean isShowRead;

    //获取单首古诗总分满分时的各比例值
    public static int everyPassPoemModeScore = 200;
    /**
     * Pass threshold used for any model other than "0", compared the same way with the same summed
     * total.
     */
    public static int everyPassPoemModeScoreh = 120;
    private static int fullMark = 100;
    private static double ratio = 1.5;

    /**
     * Share image path. A background thread started in onCreate fills it from ShareSDKUtil, so it
     * is null until that thread finishes; the share button later replaces it with a fresh
     * screenshot.
     */
    public static String TEST_IMAGE;
    private TextView passNumberTitle;
    private ImageView bankImgViewBtn;
    private Button changeModel;
    private RecyclerView recyclerView;
    /**
     * Id of the poem on screen, used as Poem.id, Sinology.pid and GamePoem.pid in every query, and
     * as part of the recording file key.
     */
    private String pid;
    /**
     * First three of the four panels that showLayout switches between (undone, done, recording);
     * the fourth is computeCompLayout.
     */
    private LinearLayout undonePassLayout;
    private LinearLayout donePassLayout;
    private LinearLayout passedRecordLayout;
    /**
     * 0、显示框
     */
    private ImageButton playBtnRecord;
    private TextView textViewOrder;
    private TextView textViewFav;
    private ImageButton donePlayBtn;
    private ImageButton stopPalyBtn;
    private SeekBar compSeek;
    private ImageButton comRepeatBtn;
    private ImageButton comUnRepeatBtn;
    /**
     * 2、显示框
     */
    private TextView passShowScore;
    private ImageButton passPlayBtnRecord;
    private TextView passPlayOrder;
    private TextView passPlayFav;
    private TextView passCompShare;
    private TextView getPassCompShare;
    private TextView scoreShow;
    private TextView passedRecordBtnReplay;
    private ImageButton passedRecordBtnRecord;
    private TextView passedRecordBtnCancel;
    private SurfaceView passedRecordSurface;
    private LinearLayout computeCompLayout;
    private TextView computeCompScore;
    private TextView computeCompScoreDesc;
    private ImageButton computeCompPlay;
    private ImageButton computeCompStop;
    private SeekBar computeCompSeek;
    private TextView computeCompRetest;
    private TextView computeCompReplay;
    private TextView computeCompShare;
    private ImageButton playBtnNextPing;
    private ImageButton playBtnPrePing;
    private ImageButton playBtnPre;
    private ImageButton playBtnNext;
    private ImageButton playBtnNextUndone;
    private ImageButton playBtnPreUndone;

    /**
     * Created in init only after both poem and sinology are found; it stays unset when either
     * lookup fails.
     */
    private PoemPassGameAdapter poemPassGameAdapter;
    /**
     * Upload progress dialog; both upload listener callbacks, upLoadBg and uploadCancel dismiss it
     * with state loss allowed.
     */
    private UploadDialog uploadDlg;

    /**
     * Loaded by init from the default store; isFavorite, setFav and showRanking return early while
     * it is null.
     */
    private Sinology sinology;
    private Poem poem;
    /**
     * DEFAULT_MODE when no score is stored for the current mode, otherwise PASS_GAME_DONE, as
     * computed by showWhichLayout.
     */
    private int passMode;

    /**
     * DEFAULT_MODE and PASS_GAME_UNDONE share the value 0, so either one selects the undone panel
     * in changeReadOrHeartLayout.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int PASS_GAME_DONE = 1;
    public static final int PASS_GAME_UNDONE = 0;
    /**
     * Level number kept as a string; getNext, getPre, changePoemPreOrNext and showNextTask parse
     * it with Integer.parseInt, so it must stay numeric.
     */
    private String passNumber = "0";
    /**
     * Local recording file for the current user, poem and mode. showPassedPoemResult and
     * uploadRecord set it, and playback, download and share read it.
     */
    private String wavFilePath;

    private AssetFileDescriptor mFd;
    private Realm realm;

    /**
     * Binder of UploadService, stored on connection; upLoadBg and uploadCancel do nothing while it
     * is null.
     */
    UploadService.UploadBinder mBinder;
    /**
     * Result messages indexed by error count, filled by initResultString.
     */
    ArrayList<ArrayList<String>> errInfo;
    /**
     * Builder and dialog of the timed result popup; closePassGameDailog dismisses through the
     * builder.
     */
    PassGameDailog.Builder builder;
    PassGameDailog passGameDailog;
    /**
     * Only pid is replaced when the activity is re-delivered; passNumber, the title and the
     * adapter are left as they were, because init is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pid = getIntent().getStringExtra("pid");
    }

    /**
     * Collects the listed permissions that are not yet granted and asks for them in one request
     * with code 123; when all are granted, nothing is requested.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        // The array is sized to the list so toArray fills it instead of allocating another.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    /**
     * Launches the screen for a poem. FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity
     * context, as handlerClose does with getApplication(). The passMode extra is stored, but
     * onCreate recomputes passMode with showWhichLayout.
     */
    public static void start(Context context, String pid, int poemCount, int passMode) {
        Intent intent = new Intent(context, PassGameActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("poemCount", poemCount);
        intent.putExtra("passMode", passMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Binds every view to the one click listener, then reads the intent. The order of the state
     * steps matters: showWhichLayout reads isShowRead, so isShowRead is computed first, and init
     * needs pid, passNumber and the views in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passrecord);
        ActivityManagerUtils.getInstance().addActivity(this);
        if (Build.VERSION.SDK_INT >= 23) {
            //android 6.0需动态申请
            initPermission();
        }

        passNumberTitle = (TextView) findViewById(R.id.passNumberTitle);
        bankImgViewBtn = (ImageView) findViewById(R.id.result_nav_bak);
        changeModel = (Button) findViewById(R.id.changeModel);
        recyclerView = (RecyclerView) findViewById(R.id.result_poem_recycle);

        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManage);

        undonePassLayout = (LinearLayout) findViewById(R.id.undone_pass_layout);
        donePassLayout = (LinearLayout) findViewById(R.id.done_pass_layout);
        passedRecordLayout = (LinearLayout) findViewById(R.id.passed_record_layout);

        playBtnRecord = (ImageButton) findViewById(R.id.play_btn_record);
        textViewOrder = (TextView) findViewById(R.id.play_order);
        textViewFav = (TextView) findViewById(R.id.play_fav);
        donePlayBtn = (ImageButton) findViewById(R.id.comp_play);
        stopPalyBtn = (ImageButton) findViewById(R.id.comp_stop);
        compSeek = (SeekBar) findViewById(R.id.comp_seek);
        comRepeatBtn = (ImageButton) findViewById(R.id.comp_repeat);
        comUnRepeatBtn = (ImageButton) findViewById(R.id.comp_unrepeat);
        passShowScore = (TextView) findViewById(R.id.pass_show_score);
        passPlayBtnRecord = (ImageButton) findViewById(R.id.pass_play_btn_record);
        passPlayOrder = (TextView) findViewById(R.id.pass_play_order);
        passPlayFav = (TextView) findViewById(R.id.pass_play_fav);
        passCompShare = (TextView) findViewById(R.id.pass_comp_share);
        scoreShow = (TextView) findViewById(R.id.play_comp);
        passedRecordBtnReplay = (TextView) findViewById(R.id.passed_record_btn_replay);
        passedRecordBtnRecord = (ImageButton) findViewById(R.id.passed_record_btn_record);
        passedRecordBtnCancel = (TextView) findViewById(R.id.passed_record_btn_cancel);
        passedRecordSurface = (SurfaceView) findViewById(R.id.passed_record_surface);
        computeCompLayout = (LinearLayout) findViewById(R.id.compute_comp_layout);
        computeCompScore = (TextView) findViewById(R.id.compute_comp_score);
        computeCompScoreDesc = (TextView) findViewById(R.id.compute_comp_score_desc);
        computeCompPlay = (ImageButton) findViewById(R.id.compute_comp_play);
        computeCompStop = (ImageButton) findViewById(R.id.compute_comp_stop);
        computeCompSeek = (SeekBar) findViewById(R.id.compute_comp_seek);
        computeCompRetest = (TextView) findViewById(R.id.compute_comp_retest);
        computeCompReplay = (TextView) findViewById(R.id.compute_comp_replay);
        computeCompShare = (TextView) findViewById(R.id.compute_comp_share);
         playBtnNextPing=(ImageButton)findViewById(R.id.play_btn_next_ping);
        playBtnPrePing=(ImageButton)findViewById(R.id.play_btn_pre_ping);
        playBtnPre=(ImageButton)findViewById(R.id.play_btn_pre);
        playBtnNext=(ImageButton)findViewById(R.id.play_btn_next);
        playBtnPreUndone=(ImageButton)findViewById(R.id.play_btn_pre_undone);
        playBtnNextUndone=(ImageButton)findViewById(R.id.play_btn_next_undone);
        playBtnRecord.setOnClickListener(pgOnclick);
        textViewOrder.setOnClickListener(pgOnclick);
        textViewFav.setOnClickListener(pgOnclick);
        donePlayBtn.setOnClickListener(pgOnclick);
        stopPalyBtn.setOnClickListener(pgOnclick);
        comRepeatBtn.setOnClickListener(pgOnclick);
        comUnRepeatBtn.setOnClickListener(pgOnclick);
        passPlayBtnRecord.setOnClickListener(pgOnclick);
        passPlayOrder.setOnClickListener(pgOnclick);
        passPlayFav.setOnClickListener(pgOnclick);
        passCompShare.setOnClickListener(pgOnclick);
        bankImgViewBtn.setOnClickListener(pgOnclick);
        changeModel.setOnClickListener(pgOnclick);
        computeCompScore.setOnClickListener(pgOnclick);
        computeCompScoreDesc.setOnClickListener(pgOnclick);
        computeCompPlay.setOnClickListener(pgOnclick);
        computeCompStop.setOnClickListener(pgOnclick);
        computeCompRetest.setOnClickListener(pgOnclick);
        computeCompReplay.setOnClickListener(pgOnclick);
        computeCompShare.setOnClickListener(pgOnclick);
        passedRecordBtnRecord.setOnClickListener(pgOnclick);
        passedRecordBtnReplay.setOnClickListener(pgOnclick);
        passedRecordBtnCancel.setOnClickListener(pgOnclick);
        playBtnPrePing.setOnClickListener(pgOnclick);
        playBtnNextPing.setOnClickListener(pgOnclick);
        playBtnPre.setOnClickListener(pgOnclick);
        playBtnNext.setOnClickListener(pgOnclick);
        playBtnNextUndone.setOnClickListener(pgOnclick);
        playBtnPreUndone.setOnClickListener(pgOnclick);
        pid = getIntent().getStringExtra("pid");
        // Defaults to the first poem of the level when the extra is missing.
        poemCount = getIntent().getIntExtra("poemCount",1);
        isShowRead=getIsShowRead(pid);
        passMode=showWhichLayout(pid);
        // getGameById finds the Game whose gp list contains this pid, so a Game holding the poem
        // is expected to exist in the user's store.
        passNumber=""+getGameById(pid).getGamenum();
        // For example, level 3 and poem 2 give the title "第3-2关".
        passNumberTitle.setText("第" + passNumber + "-" + poemCount + "关");
        showPreNextBtn(poemCount);
        // The surface is drawn above the window with a transparent format, so the waveform
        // RecordHelper paints on it overlays the layout behind.
        passedRecordSurface.setZOrderOnTop(true);
        passedRecordSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mainLiner=(LinearLayout) findViewById(R.id.pass_main_liner);
        pageShowLiner=(LinearLayout) findViewById(R.id.pageShowLiner);
        changeBackgroud();
        init(pid);

        // errInfo has to exist before setResult can call getResultString.
        initResultString();

        // The image path is prepared off the main thread; code reading TEST_IMAGE before the
        // thread finishes sees null.
        new Thread() {
            public void run() {
                TEST_IMAGE = ShareSDKUtil.initImagePath(PassGameActivity.this);
            }
        }.start();
    }
    //展示这个按钮
    private void showPreNextBtn(int poemCount){
        // Only the done-panel pre/next buttons are toggled; the undone and "ping" variants keep
        // their visibility. For example, poem 1 hides the previous button and poem 5 hides the
        // next one.
        if(poemCount==1){
            playBtnPre.setVisibility(View.GONE);
        }else{
            playBtnPre.setVisibility(View.VISIBLE);
        }
        if(poemCount==maxPoemNum){
            playBtnNext.setVisibility(View.GONE);
        }else{
            playBtnNext.setVisibility(View.VISIBLE);
        }
    }
    //设置变成用户模式下的按钮样式
    private void changeBtnStatus(int type){
        // DEFAULT_MODE greys out and disables the mode-switch button; any other value enables it
        // with white text. The record buttons pass DEFAULT_MODE, and upload and cancel pass
        // PASS_GAME_DONE.
        Resources resource = getResources();
        if(type==DEFAULT_MODE){
            Drawable btnDrawable = resource.getDrawable(R.drawable.passchangebtndis);
            changeModel.setBackground(btnDrawable);
            changeModel.setEnabled(false);
            changeModel.setTextColor(getResources().getColor(R.color.txt_gray));
        }else{
            Drawable btnDrawable = resource.getDrawable(R.drawable.passchangebtn);
            changeModel.setBackground(btnDrawable);
            changeModel.setEnabled(true);
            changeModel.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Picks a background from RecordActivity.backList with an index drawn by Utils.getRandom(0,3);
     * this runs on every poem change.
     */
    private void changeBackgroud() {
        int bgIndex=Utils.getRandom(0,3);
        mainLiner.setBackgroundResource(RecordActivity.backList.get(bgIndex));
    }
    private LinearLayout mainLiner;
    private LinearLayout pageShowLiner;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops playback only when a player is running, releases the adapter's player and removes this
     * activity from ActivityManagerUtils before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        Log.v("onDestory", "开始清理相应的对象");
        if (playing && mMediaPlayer != null) {
            Log.v("onDestory", "进入清理的方法");
            stopPlay();
        }
        // poemPassGameAdapter is created only in init after poem and sinology are found.
        if (poemPassGameAdapter != null) poemPassGameAdapter.releaseMediaPalyer();
        ActivityManagerUtils.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Loads the Poem by id and the Sinology by pid from the default store, not the per-user one,
     * then closes that store. When either is missing it shows a toast and returns, leaving the
     * adapter unset.
     */
    private void init(String pid) {
        DataOperator rDataOperator = new DataOperator(this);

        poem = rDataOperator.queryDataFirst(rDataOperator.getRealm().where(Poem.class).equalTo("id", pid));
        sinology = rDataOperator.queryDataFirst(rDataOperator.getRealm().where(Sinology.class).equalTo("pid", pid));
        rDataOperator.closeRealm();

        if (poem == null || sinology == null) {
            Toast.makeText(this, getResources().getString(R.string.search_count_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Finds the record whose id equals the Sinology dynasty id and takes the index of the
        // first space in its text. For example, "李白 唐" gives authorPos 2, and a text without a
        // space gives -1. When no record matches, both values stay 1.
        int authorIndex = 1;
        int authorPos = 1;
        for (int i = 0; i < poem.getRs().size(); i++) {
            if (poem.getRs().get(i).getId().equals(sinology.getDynasty_id())) {
                authorIndex = i;
                String str = poem.getRs().get(i).getTxt();
                authorPos = str.indexOf(" ");
                break;
            }
        }
        poemPassGameAdapter = new PoemPassGameAdapter(this, poem.getRs(), authorIndex);
        poemPassGameAdapter.setAuthorPos(authorPos);
        // The adapter is new here, so when resultFlag is already true it gets no flags at all.
        if (!resultFlag)
            poemPassGameAdapter.setResultFlag(initResultFlag());

        // Model "0" shows the whole text, shows the switch button labelled heartModel and sets
        // isShowRead true. Any other model hides the text and the button and sets it false,
        // overriding the value onCreate derived by the same rule.
        if (isReadOrReadHeart(getGamepome(pid)).equalsIgnoreCase("0")) {
            //背诵
            poemPassGameAdapter.setIsShowAll(true);
            changeModel.setVisibility(View.VISIBLE);
            changeModel.setText(R.string.heartModel);
            isShowRead = true;
        } else {
            poemPassGameAdapter.setIsShowAll(false);
            changeModel.setVisibility(View.INVISIBLE);
            changeModel.setText(R.string.readingModel);
            isShowRead =  false;
        }
        recyclerView.setAdapter(poemPassGameAdapter);

        // getScore() returns "-1" when the current mode has no stored attempt, which sends
        // changeReadOrHeartLayout to the undone panel.
        String scoreStr=getScore();

        changeReadOrHeartLayout(passMode,scoreStr);
    }
    public void changeReadOrHeartLayout(int mode,String score){
        //确定展示布局用通过1展示，未完成通过0
        if(mode==DEFAULT_MODE||score.equalsIgnoreCase("-1")){
            // Panel 0 is used when the mode is DEFAULT_MODE or the score is "-1". Its ranking
            // button and favourite icon are refreshed, and the favourite colour follows whether a
            // Favorite row exists.
            showLayout(0);
            Drawable drawable1 = getResources().getDrawable(R.drawable.order);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            textViewOrder.setCompoundDrawables(null, drawable1, null, null);
            textViewOrder.setTextColor(getResources().getColor(R.color.orange));
            textViewOrder.setOnClickListener(pgOnclick);
            if (isFavorite()) {
                drawable1 = getResources().getDrawable(R.drawable.fav_ed);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                textViewFav.setCompoundDrawables(null, drawable1, null, null);
                textViewFav.setTextColor(getResources().getColor(R.color.orange));
            } else {
                drawable1 = getResources().getDrawable(R.drawable.btn_collect_effect);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                textViewFav.setCompoundDrawables(null, drawable1, null, null);
                textViewFav.setTextColor(getResources().getColor(R.color.txt_gray));
            }
        }else if(mode==PASS_GAME_DONE){
            // Panel 2 shows the stored score formatted into comp_ok as HTML, sets up the same
            // ranking and favourite buttons, and then redraws the stored marks. Any other mode
            // value changes nothing.
            showLayout(2);
            String scoreStr0 = String.format(getString(R.string.comp_ok), score);
            passShowScore.setText(Html.fromHtml(scoreStr0));
            Drawable drawable =getResources().getDrawable(R.drawable.comp_ok);
            Drawable drawable1 = getResources().getDrawable(R.drawable.order);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            passPlayOrder.setCompoundDrawables(null, drawable1, null, null);
            passPlayOrder.setTextColor(getResources().getColor(R.color.orange));
            passPlayOrder.setOnClickListener(pgOnclick);
            if (isFavorite()) {
                drawable1 = getResources().getDrawable(R.drawable.fav_ed);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                passPlayFav.setCompoundDrawables(null, drawable1, null, null);
                passPlayFav.setTextColor(getResources().getColor(R.color.orange));
            } else {
                drawable1 = getResources().getDrawable(R.drawable.btn_collect_effect);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                passPlayFav.setCompoundDrawables(null, drawable1, null, null);
                passPlayFav.setTextColor(getResources().getColor(R.color.txt_gray));
            }
            showPassedPoemResult();
        }
    }
    /**
     * True when the poem's model is "0"; the same test decides the pass threshold in isPassGame.
     */
    public boolean getIsShowRead(String pid){
        return getGamepome(pid).getModel().equalsIgnoreCase("0");//背

    }
    /**
     * Reads score or scoreHeart according to the isShowRead value at call time. -1 means no
     * attempt is stored and gives DEFAULT_MODE; any other value, even one below the pass threshold
     * (for example 150 against 200), gives PASS_GAME_DONE.
     */
    public int showWhichLayout(String pid) {

            //根据当前的模式获取点诗并展示通关状态
            GamePoem gamePoem=getGamepome(pid);
            int everyPomes=isShowRead?gamePoem.getScore():gamePoem.getScoreHeart();
        //即没有通关
        if (everyPomes == -1) {
            return DEFAULT_MODE;
        }
        //已经通关
        return PASS_GAME_DONE;
    }

    /**
     * Returns the raw model string; callers compare it with "0".
     */
    public String isReadOrReadHeart(GamePoem poem){
        return poem.getModel();
    }
    /**
     * Queries the user's store for the Game whose gp link list holds a GamePoem with this pid, and
     * returns null when there is none.
     */
    public Game getGameById(String pid){
        DataOperator rDataOperator = new DataOperator(this,getUserName());
        Game game=rDataOperator.queryDataFirst(rDataOperator.getRealm().where(Game.class).equalTo("gp.pid", pid));
        rDataOperator.closeRealm();
        return game;
    }
    /**
     * Reads the user's GamePoem for pid; every caller dereferences the result directly.
     */
    public GamePoem getGamepome(String pid){
        DataOperator rDataOperator = new DataOperator(this,getUserName());
        GamePoem gamePoem=rDataOperator.queryDataFirst(rDataOperator.getRealm().where(GamePoem.class).equalTo("pid", pid));
        rDataOperator.closeRealm();
        return gamePoem;
    }
    /**
     * 展示个人识别结果
     */
    private void showPassedPoemResult() {
        // Sends the user to login when no account exists, then builds the recording path with the
        // same key startRecord uses, so playback on the done panel finds the file the last
        // recording wrote.
        try {
            SinologyAccount account = DataOperator.getCurrentAccount(this);
            if (account == null) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                return;
            }

            // The key is pid, mode digit and "game"; for example, pid "p12" in the isShowRead mode
            // gives "p120game".
            String isReadOrHeart=isShowRead?"0":"1";
            if(account!=null){
                wavFilePath = RecordHelper.getWavPath(account.getUser(), pid+isReadOrHeart+"game");
            }


            DataOperator rDataOperator = new DataOperator(this, getUserName());
            GamePoem gamePoem = rDataOperator.queryDataFirst(rDataOperator.getRealm().where(GamePoem.class).equalTo("pid", pid));
            if (gamePoem == null) {
                rDataOperator.closeRealm();
                return;
            }

            //调用之前先要判断显示的是哪一个结果
            String result="";
            if(isShowRead){
                result=gamePoem.getResult();
            }else{
                result=gamePoem.getResultHeart();
            }

            // The stored result must be a JSON array string; an empty or malformed value throws
            // JSONException, and the handler below only prints it.
            JSONArray w = new JSONArray(result);
            ArrayList<int[]> resultFlag = initResultFlag();

            // Walks the stored codes in order across all rows. Each "0" marks the character at
            // that position as wrong (flag 1), every code uses up one character, and the walk
            // stops when the codes run out. For example, rows of 3 and 2 with codes 1,0,1,0 mark
            // row 0 position 1 and row 1 position 0.
            int index = 0, j = 0;
            String [] wResult=new String[w.length()];
            for(int i = 0; i < w.length(); i++){
                wResult[i]=w.getString(i);
            }

            for (int i = 0; i < resultFlag.size(); i++) {
                int temp[] = resultFlag.get(i);
                for (j = 0; j < temp.length; j++) {
                    if (index == wResult.length) break;
                    if (wResult[index].equals("0")) {
                        temp[j] = 1;
                    }
                    index++;
                }
                if (index == wResult.length) break;
            }
            // The adapter is set again so the list redraws with the new flags.
            poemPassGameAdapter.setResultFlag(resultFlag);
            recyclerView.setAdapter(poemPassGameAdapter);

            rDataOperator.closeRealm();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds six message groups: groups 0 to 4 are for that many errors, and the last group covers
     * five or more. It is rebuilt on every poem change.
     */
    private void initResultString(){
        errInfo=new ArrayList<>();
        //第一种0错情况
        ArrayList<String> temp=new ArrayList<>();
        temp.add("恭喜，您读得非常好，完全正确！");
        temp.add("您读得太好了，全对了！");
        errInfo.add(temp);
        //第二中1错情况
        temp=new ArrayList<>();
        temp.add("恭喜您，您的朗读很准确，只错了1个哦!");
        temp.add("您的朗读已经快接近完美了，加油！");
        temp.add("再加把油，马上就全对了哦！");

        errInfo.add(temp);
        //第三种2错情况
        temp=new ArrayList<>();
        temp.add("您读得很不错，继续加油！");
        temp.add("您的朗读只有2处错误，加油！");
        errInfo.add(temp);
        //第四种3错情况
        temp=new ArrayList<>();
        temp.add("您的朗读整体不错，请继续努力！");
        temp.add("您的朗读有3处错误，期待下次能全对！");
        errInfo.add(temp);
        //第五种4错情况
        temp=new ArrayList<>();
        temp.add("有4处错误哦，还需加油哦！");
        temp.add("您的朗读还有提高的空间哦!");
        errInfo.add(temp);
        //第六种5错及以上情况
        temp=new ArrayList<>();
        temp.add("您的朗读错误偏多，还需要继续努力哦！");
        temp.add("您的朗读错误偏多，期待下次能更好哦");
        errInfo.add(temp);
    }
    /**
     * The error count chooses the art and sound names: 0 to 4 errors give the good set, 5 to 9 the
     * pass set, and anything else the fail set. "rec_bg" always comes first. The text reports a
     * pass, or quotes the threshold for the current model.
     */
    private void popUpDailogResult(int key,String pid){
        List<String> recList=new ArrayList<>();
        recList.add("rec_bg");
        int bgId=0;
        if(key<5&&key>=0){
            bgId=R.drawable.bg_pg_good;
            recList.add("rec_good");
        }else if(key>=5&&key<10){
            bgId=R.drawable.bg_pg_pass;
            recList.add("rec_yes");
        }else{
            bgId=R.drawable.bg_pg_no;
            recList.add("rec_no");
        }
        // The popup height is taken from pageShowLiner, which reports 0 until that layout has been
        // measured.
        int linerHeight=pageShowLiner.getHeight();
        builder=new PassGameDailog.Builder(this);
        builder.setLinerHeight(linerHeight);
        builder.setBgId(bgId);
        builder.setRecLists(recList);
        String resultStr="";
        if(isPassGame(pid)){
            resultStr="恭喜你通过本关自动进入下一关";
        }else{
            if(isReadOrReadHeart(getGamepome(pid)).equalsIgnoreCase("0")){
                //背诵
                resultStr=String.format("总分数没有达到%d分再挑战一次!",everyPassPoemModeScore);
            }else{
                //读诵
                resultStr=String.format("分数没有达到%d分再背诵一次!",everyPassPoemModeScoreh);
            }

        }
        passGameDailog = builder.create(resultStr);
        passGameDailog.show();
        // Closes the popup after 5000 ms through QtimerTask and handlerClose, which may then move
        // on to the next poem.
        timer = new Timer();
        qtimerTask=new QtimerTask();
      timer.schedule(qtimerTask,5000);
    }
    private void closePassGameDailog(){
        Log.i("窗口是否执行关闭状态",(passGameDailog!=null)+"");
        Log.i("窗口是否执行关闭状态",passGameDailog.isShowing()+"");
        // The dialog is dismissed through the builder, and the timer is cancelled with it.
        if(passGameDailog!=null&&passGameDailog.isShowing()){
            builder.dismiss();
            closeTimer();
        }
    }
    /**
     * Cancels and clears both the timer and its task, so a second call does nothing.
     */
    private void closeTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        if(qtimerTask!=null){
            qtimerTask.cancel();
            qtimerTask=null;
        }
    }
    private Timer timer;
    private QtimerTask qtimerTask;
    /**
     * Runs on the Timer's own thread, so it only posts what=1 to handlerClose, which touches the
     * views on the main thread.
     */
    class QtimerTask extends TimerTask {
        @Override
        public void run() {
            Log.i("窗口是否执行关闭","**************8");
            Message message=new Message();
            message.what=1;
            handlerClose.sendMessage(message);
        }
    }
    /**
     * Created with the activity on the main thread, so messages are handled there.
     */
    Handler handlerClose = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //表示通过Nextindex为下一首诗了
                String[] nextTemp=getNext(Integer.parseInt(passNumber),poemCount);
                closePassGameDailog();
                if(nextTemp[0].equals("success")){
                    String nextPid=nextTemp[1];
                    // The activity moves on only when the current poem has reached the threshold.
                    // The popup is never shown for the fifth poem, so poemCount+1 here falls
                    // between 2 and 5.
                    if (isPassGame(pid)) {
                        finish();
                        PassGameActivity.start(getApplication(),nextPid,poemCount+1,PASS_GAME_DONE);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 拼接结果
     *
     * @param errCount
     */
    private String getResultString(int errCount,String pid) {
        // Counts above five use the last group. For example, 7 errors pick from the "five or more"
        // messages, while the popup still receives 7 and shows the pass art for 5 to 9 errors.
        ArrayList<String> tempList;
        if (errCount <= 5) {
            tempList = errInfo.get(errCount);
        } else {
            tempList = errInfo.get(errInfo.size() - 1);
        }
        int count=tempList.size();
        // The generator is seeded with the group size, so for a given group every call picks the
        // same message.
        Random random=new Random(count);
        // Showing the popup is a side effect of building the message.
        popUpDailogResult(errCount,pid);
        return tempList.get( random.nextInt(count));
    }
    /**
     * 是否被收藏
     */
    private boolean isFavorite() {
        // Checks the user's store for a Favorite row whose id is the Sinology pid; returns false
        // when sinology is not loaded.
        if (sinology == null) return false;
        boolean result = false;
        DataOperator rDataOperator = new DataOperator(this, getUserName());
        RealmResults rr = rDataOperator.queryDataAll(rDataOperator.getRealm().where(Favorite.class).equalTo("id", sinology.getPid()));

        if (rr.size() > 0) {
            result = true;
        }

        rDataOperator.closeRealm();
        return result;
    }

    private ArrayList<int[]> initResultFlag() {
        ArrayList<int[]> resultFlag = new ArrayList<>();
        // Creates one zeroed flag array per Record, as long as that record's ps list. Later passes
        // set 1 at positions to be marked wrong, and 0 leaves the character unmarked.
        int len = poem.getRs().size();
        for (int i = 0; i < len; i++) {
            Record r = poem.getRs().get(i);
            int[] flags = new int[r.getPs().size()];
            for (int j = 0; j < r.getPs().size(); j++) {
                flags[j] = 0;
            }
            resultFlag.add(flags);
        }
        return resultFlag;
    }
    /**
     * Returns the single stored field for the current mode as text, "-1" when no attempt is
     * stored. getScore(String) instead returns the sum of both score lists.
     */
    private String getScore(){
        return isShowRead?""+getGamepome(pid).getScore():""+getGamepome(pid).getScoreHeart();
    }
    protected void showLayout(int type) {

        // Hides all four panels and then shows one: 0 undone, 1 recording, 2 done, 3 result. An
        // unknown type leaves all of them hidden. isDonePalyMy becomes true only for panel 2, and
        // playback uses it to drive compSeek rather than computeCompSeek.
        isDonePalyMy = false;
        undonePassLayout.setVisibility(View.GONE);
        donePassLayout.setVisibility(View.GONE);
        passedRecordLayout.setVisibility(View.GONE);
        computeCompLayout.setVisibility(View.GONE);

        switch (type) {
            case 0: {
                undonePassLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                passedRecordLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                isDonePalyMy = true;
                donePassLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                computeCompLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

    }


    protected void startRecord() {
        // Without an account the screen goes to login and finishes before anything is recorded.
        SinologyAccount user = DataOperator.getCurrentAccount(this);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // A new recording makes any earlier result stale, so init may reset the marks again.
        resultFlag = false;
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.orange));
        paint.setStrokeWidth(1);
        String isReadOrHeart=isShowRead?"0":"1";
        // A new RecordHelper is made on every call. It paints an orange 1-pixel waveform on the
        // overlay surface and writes to the file keyed by user, pid, mode digit and "game", the
        // same key showPassedPoemResult reads.
        mRecordHelper = new RecordHelper(passedRecordSurface, paint, user.getUser(), pid+isReadOrHeart+"game");
        mRecordHelper.startRecord();
    }


    /**
     * Does nothing until startRecord has created a helper.
     */
    protected void stopRecord() {
        if (mRecordHelper != null) mRecordHelper.stopRecord();
    }


    /**
     * Does nothing until startRecord has created a helper.
     */
    protected void clearRecord() {
        if (mRecordHelper != null) mRecordHelper.clearRecord();
    }

    /**
     * rst is the state to show; callers pass the negation of isFavorite(). The icon and text
     * colour are updated first, and then the stored row is toggled.
     */
    private void setFav(boolean rst, View btn) {
        if (sinology == null) return;

        Drawable favBtnImg;
        TextView btn1 = (TextView) btn;

        if (rst) {
            favBtnImg = getResources().getDrawable(R.drawable.fav_ed);
            btn1.setTextColor(getResources().getColor(R.color.orange));
        } else {
            favBtnImg = getResources().getDrawable(R.drawable.fav);
            btn1.setTextColor(getResources().getColor(R.color.txt_gray));
        }

        favBtnImg.setBounds(0, 0, favBtnImg.getMinimumWidth(), favBtnImg.getMinimumHeight());
        btn1.setCompoundDrawables(null, favBtnImg, null, null);

        DataOperator rDataOperator = new DataOperator(this, getUserName());

        RealmResults rr = rDataOperator.queryDataAll(rDataOperator.getRealm().where(Favorite.class).equalTo("id", sinology.getPid()));
        // The stored toggle follows the rows found, not rst: it creates a Favorite when none
        // exists and removes the first match otherwise, inside one transaction.
        rDataOperator.getRealm().beginTransaction();

        if (rr.size() == 0) {
            JSONObject item = new JSONObject();
            Favorite fav = rDataOperator.getRealm().createObject(Favorite.class);

            fav.setId(sinology.getPid());
            fav.setDoFlag(false);
            fav.setName(sinology.getName());
        } else {
            rr.remove(0);
        }

        rDataOperator.getRealm().commitTransaction();
        rDataOperator.closeRealm();

        // The server is told about the toggle after the local commit, with the token, which is
        // null when no account exists.
        upFavorite(getToken(), sinology.getPid());
    }

    private void upFavorite(final String token, final String pid) {
        try {
            JSONObject object = new JSONObject();
            object.put("t", token);
            object.put("pid", pid);

            // Frames the JSON text with one zero byte before it and one after. For example, 10
            // bytes of JSON become a 12-byte packet. The bytes use the platform default charset.
            byte[] buf = object.toString().getBytes();
            final byte[] packet = new byte[buf.length + 2];

            System.arraycopy(buf, 0, packet, 1, buf.length);
            packet[packet.length - 1] = 0;

            // The request runs on its own thread. The reply's ret and msg are parsed but not
            // shown, and the NetUtil is closed on every path.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    NetUtil util = new NetUtil(PassGameActivity.this);
                    byte[] rt = util.favorite(packet);

                    if (rt != null) {
                        String r = new String(rt);
                        try {
                            JSONObject rr = new JSONObject(r);
                            int ret = rr.getInt("ret");
                            String msg = rr.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            util.close();
                        }

                    }

                    util.close();
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null without an account; getAccount has already opened the login screen in that
     * case.
     */
    private String getToken() {
        SinologyAccount account = getAccount();
        return account != null ? account.getToken() : null;
    }

    /**
     * Shows the ranking dialog from the PoemScore cached for this poem in the user's store. Nothing
     * happens when none is stored.
     */
    private void showRanking() {
        if (sinology == null) return;

        DataOperator rDataOperator = new DataOperator(this, getUserName());

        PoemScore s = rDataOperator.queryDataFirst(rDataOperator.getRealm().where(PoemScore.class).equalTo("pid", sinology.getPid()));

        if (s != null) {
            RankingDialog fragment = new RankingDialog();
            RealmList<ScoreItem> scores = s.getScores();
            String[] users = new String[scores.size()];
            String[] score = new String[scores.size()];

            // Copies user names and scores into parallel arrays in stored order, so index i of
            // each array describes the same ranking entry.
            for (int i = 0; i < users.length; i++) {
                users[i] = scores.get(i).getU();
                score[i] = scores.get(i).getSc();
            }

            fragment.setData(users, score);
            fragment.show(getFragmentManager(), "RankingDialog");
        }

        rDataOperator.closeRealm();
    }

    private boolean uploading = false;


    protected void uploadRecord() {
        // The flag is set at the start and cleared at the end of this call, and the listener
        // callbacks clear it again.
        if (uploading) return;

        uploading = true;

        uploadDlg = new UploadDialog();
        uploadDlg.setCallBack(new UploadDialog.CallBack() {
            public void uploadBg() {
                upLoadBg();
            }
            public void uploadCancel() {
                PassGameActivity.this.uploadCancel();
            }
        });
        uploadDlg.show(getFragmentManager(), "UploadDialog");

        // The path is read before stopRecord and clearRecord; the upload below uses it.
        wavFilePath = mRecordHelper.getWavPath();
        // The recorder is stopped and cleared before the upload starts, so the file is complete
        // when the service reads it.
        stopRecord();
        clearRecord();

        String key = "";
        for (int i = 0; i < poem.getRs().size(); i++) key = key + poem.getRs().get(i).getId() + " ";

        // Mode is sent as 1 when isShowRead is true and 2 otherwise, unlike the 0/1 used in file
        // names and in downMyRecord.
        UploadService.start(this,  pid, wavFilePath, getToken(),isShowRead?1:2);
        // Binding after the start lets onServiceConnected attach uploadListener, which is how the
        // reply reaches setResult.
        bindService(new Intent(this, UploadService.class), conn, BIND_AUTO_CREATE);
        uploading = false;
    }
  private UploadService.UploadListener uploadListener=new UploadService.UploadListener(){

      @Override
      public void onComplete(String result) {
          // setResult runs before panel 3 is shown, so it may already have opened the result popup
          // or the level summary.
          setResult(result);
          uploading = false;
          showLayout(3);
          unbindService(conn);

          if (uploadDlg != null) {
              uploadDlg.dismissAllowingStateLoss();
          }
          Log.d("上传","onComplete: 上传完成 pass game 闯关");
      }

      @Override
      public void onFaild(int errCode, String msg) {
          // On failure the result panel shows a network message and the retest button, which runs
          // uploadRecord again.
          uploading = false;
          if (uploadDlg != null) {
              uploadDlg.dismissAllowingStateLoss();
          }
          computeCompScore.setText("上传失败，请检查网络是否畅通！");
          computeCompScoreDesc.setText("");
          computeCompRetest.setVisibility(View.VISIBLE);

          showLayout(3);
          LogUtils.e(TAG, "网络连接错误");
          unbindService(conn);
      }
  };
    protected void upLoadBg() {
        if(mBinder==null){
            return;
        }
        // The service keeps uploading in the background while the screen unbinds and returns to
        // the done or undone panel chosen from the stored score.
        mBinder.uploadBg();
        unbindService(conn);

        String scoreStr=getScore();
          changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
        if (uploadDlg != null) {
            uploadDlg.dismissAllowingStateLoss();
        }

    }

    /**
     * mBinder is null until the service connects; like upLoadBg, this does nothing until then.
     */
    protected void uploadCancel() {
        if(mBinder==null){
            return;
        }
        // The service stops the upload, and the screen returns to the panel for the stored score
        // as in upLoadBg.
        mBinder.cancel();
        unbindService(conn);
        String scoreStr=getScore();
        changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);

        if (uploadDlg != null) {
            uploadDlg.dismissAllowingStateLoss();
        }

    }
    /**
     * Sums every stored attempt in both lists, for both modes. For example, msc 80 and 90 with
     * msc1 60 give 230, which meets both 200 and 120.
     */
    private int getEveryTotalScore(String pid){
        DataOperator rDataOperator=new DataOperator(this,getUserName());
        GamePoem gamePoem=rDataOperator.queryDataFirst( rDataOperator.getRealm().where(GamePoem.class).equalTo("pid",pid));
            RealmList<RealmInteger> msc=gamePoem.getMsc();
            RealmList<RealmInteger>msc1=gamePoem.getMsc1();
            int everyTotalScore=0;
                for(RealmInteger temp:msc){
                    everyTotalScore+=temp.getC();
                }
                for(RealmInteger temp1:msc1){
                    everyTotalScore+=temp1.getC();
                }

            rDataOperator.closeRealm();
        return everyTotalScore;

    }
    //写入真实分数
    private void setBest(int sc, String result) {
        // Keeps at most three attempts per mode and writes score and result in one transaction on
        // the user's store.
        DataOperator rDataOperator = new DataOperator(this, getUserName());
        GamePoem gamePoem = rDataOperator.queryDataFirst(rDataOperator.getRealm().where(GamePoem.class).equalTo("pid", pid));
        rDataOperator.getRealm().beginTransaction();
        if(isShowRead){
            //界面是背
            RealmList<RealmInteger> msc=gamePoem.getMsc();
            // At three entries, the first entry in list order that is lower than sc is replaced,
            // not the lowest one. For example, with 150, 90, 120: a score of 100 replaces 90, a
            // score of 200 replaces 150, and a score of 80 changes nothing.
            if(msc.size()>=3){
                //添加过了
                for(RealmInteger temp:msc){
                    if(temp.getC()<sc){
                        //聪明分数小
                        temp.setC(sc);
                        break;
                    }
                }
            }else{
                RealmInteger tempTag=new RealmInteger();
                tempTag.setC(sc);
                msc.add(tempTag);
            }
            if(msc.size()>0){
                // The displayed score is the first list entry and the result array is overwritten
                // with this attempt's marks.
                gamePoem.setScore(msc.get(0).getC());
                gamePoem.setResult(result);
            }
        }else{
            // The same rules apply to msc1, scoreHeart and resultHeart when isShowRead is false.
            RealmList<RealmInteger> msc=gamePoem.getMsc1();
            if(msc.size()>=3){
                //添加过了
                for(RealmInteger temp:msc){
                    if(temp.getC()<sc){
                        //聪明分数小
                        temp.setC(sc);
                        break;
                    }
                }
            }else{
                RealmInteger tempTag=new RealmInteger();
                tempTag.setC(sc);
                msc.add(tempTag);
            }
            if(msc.size()>0){
                gamePoem.setScoreHeart(msc.get(0).getC());
                gamePoem.setResultHeart(result);
            }
        }

        rDataOperator.getRealm().commitTransaction();
        rDataOperator.closeRealm();
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the listener as soon as the binder arrives, so upload results are
            // delivered from then on.
            mBinder = (UploadService.UploadBinder) service;
            mBinder.setUploadListener(uploadListener);
        }

        // mBinder is not cleared on disconnect and keeps the last binder.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };



    /**
     * Handles the JSON reply from UploadService. A null reply or malformed JSON shows a network
     * failure with the retest button. When ret is 0, the "w" codes are drawn as marks, "sc" is
     * stored, and on a pass the account's progress is advanced. msg becomes the description
     * whenever the JSON parses.
     */
    public void setResult(String result) {

        if (result != null) {
            resultFlag = true;

            try {
                JSONObject rt = new JSONObject(result);
                int ret = rt.getInt("ret");

                if (ret == 0) {
                    // "w" holds one code per character in reading order: 0 is counted as an error
                    // and marked, 2 is passed over, and any other value leaves the character
                    // unmarked.
                    JSONArray w = rt.getJSONArray("w");
                    int[] wyInt = new int[w.length()];
                    for(int i=0;i<w.length();i++){
                        wyInt[i]=w.getInt(i);
                    }
                    ArrayList<int[]> resultFlag = initResultFlag();

                    int index = 0, j = 0;
                    int err_count=0;
                    // For example, codes 1,0,2,1 over rows of 3 and 2 characters mark row 0
                    // position 1, give err_count 1, and stop once the four codes are used up.
                    for (int i = 0; i < resultFlag.size(); i++) {
                        int temp[] = resultFlag.get(i);
                        for (j = 0; j < temp.length; j++) {
                            if (index == wyInt.length) break;
                            if (wyInt[index] == 2){
                                index++;
                                continue;
                            }
                            //显示错误的内容标错
                            if (wyInt[index] == 0) {//显示错误的
                                temp[j] = 1;
                                err_count++;
                            }
                            index++;
                        }
                        if (index == wyInt.length) break;
                    }

                    // Marks are shown over the full text in both modes.
                    poemPassGameAdapter.setResultFlag(resultFlag);
                    poemPassGameAdapter.setIsShowAll(true);
                    recyclerView.setAdapter(poemPassGameAdapter);

                    // The raw "w" array is stored as the result, so showPassedPoemResult can
                    // redraw the same marks later.
                    int sc = rt.getInt("sc");
                    //设置真实分数
                    setBest(sc, w.toString());
                    // After a pass the score text is not updated here, and the result panel keeps
                    // its earlier text.
                    if(!isPassGame(pid)){
                        computeCompScore.setText(String.valueOf(sc));
                    }

                    SinologyAccount user=getAccount();
                    Date date = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

                    // getResultString also opens the timed popup, which can move on to the next
                    // poem.
                    if(poemCount!=maxPoemNum){
                        //如果是第五首就直接不显示评分
                        String str=getResultString(err_count,pid);
                        LogUtils.i(TAG, rt.toString());
                    }

                    //更新学习痕迹
                    GameService gameService=new GameService(getApplicationContext(),getUserName());
                    int taskIndex=gameService.getTaskIndexByPid(pid);
                    int taskSubIndex=gameService.getSubTaskIndexByPid(pid);
                    LogUtils.d(TAG,"pid{%s} taskIndex{%d} subTaskIndex{%d}", pid,taskIndex,taskSubIndex);
                    // isPassGame runs after setBest, so the new score counts toward the threshold.
                    if (isPassGame(pid)) {
                        //当前得总分数大于等于要求则进入下一关，然后写入任务序
                        DataOperator dataOperator = new DataOperator(this);
                        if (user == null) {
                            startActivity(new Intent(this, LoginActivity.class));
                            finish();

                        } else {
                            /**
                             * 点的比当前的大才添加的痕迹，而且tipsindex也要
                             */
                            if (taskIndex >= user.getTaskIndex() && taskSubIndex >= user.getTaskSubIndex()) {
                                // Progress is saved only when both indices are at least the
                                // account's. For example, with the account at (3,2), a poem at
                                // (3,3) is stored, and one at (2,4) is not. When the account's old
                                // sub index is 4 or 5, it moves to the next level at sub index 0;
                                // for example, (3,4) then becomes (4,0).
                                dataOperator.getRealm().beginTransaction();
                                //如果是第5首,重新开始另一个游戏并记录下前4首
                                if (user.getTaskSubIndex() == 5 || user.getTaskSubIndex() == 4) {
                                    user.setTaskIndex(taskIndex + 1);
                                    user.setTaskSubIndex(0);
                                } else {
                                    user.setTaskIndex(taskIndex);
                                    user.setTaskSubIndex(taskSubIndex);
                                }
                                dataOperator.getRealm().commitTransaction();
                                dataOperator.getRealm().refresh();
                                // The new progress is sent to the server on a background thread.
                                upTaskInfo(user.getToken(), user.getTaskIndex(), user.getTaskSubIndex());
                            }
                        }
                        // The fifth poem of a level opens the level summary instead of the timed
                        // popup.
                        if (poemCount == maxPoemNum) {

                            showNextTask();
                        }
                        dataOperator.closeRealm();
                    }
                    computeCompRetest.setVisibility(View.GONE);
                }else{
                    computeCompScore.setText("");
                    computeCompRetest.setVisibility(View.GONE);
                }

                computeCompScoreDesc.setText(rt.optString("msg"));
            } catch (JSONException e) {

                computeCompScore.setText("测试失败，请检查网络是否畅通！");
                computeCompScoreDesc.setText("");
                computeCompRetest.setVisibility(View.VISIBLE);
            }

        } else {
            computeCompScore.setText("测试失败，请检查网络是否畅通！");
            computeCompScoreDesc.setText("");
            computeCompRetest.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the level summary dialog: the Game comes from the user's store by level number, and
     * each poem's Sinology comes from the default store. Each poem's score is the sum from
     * getScore(String). A missing level or an empty poem list shows an alert and stops.
     */
    private void showNextTask() {
        DeDailog.Builder builder = new DeDailog.Builder(this);
        DataOperator dataOperator = new DataOperator(this, getUserName());
        DataOperator operator = new DataOperator(this);

        // The current level number from passNumber is used as the key for the Game lookup.
        int taskIndex = Integer.parseInt(passNumber);//得到是第几关
        Game game = dataOperator.queryDataFirst(dataOperator.getRealm().where(Game.class).equalTo("gamenum", taskIndex));
        int len = 0;
        if (null == game) {
            String msg = "第"+taskIndex+"关还没有设置古诗";
            AlertDialog.Builder builder0 = new AlertDialog.Builder(this).
                    setTitle("温馨提示").
                    setMessage(msg).
                    setPositiveButton("确定", null);
            builder0.show();
            return;
        } else
            len = game.getGp().size();

        RealmList<GamePoem> gp = game.getGp();


        List<Sinology> tasks = new ArrayList<Sinology>();
        int tasksLen = gp.size();
        if (gp.size() < 1) {
            String msg = "";
            msg += passNumber;

            AlertDialog.Builder builder0 = new AlertDialog.Builder(this).
                    setTitle("获取数据失败").
                    setMessage(msg).
                    setPositiveButton("确定", null);
            builder0.show();
            return;
        } else
            for (GamePoem t : gp) {
                Sinology sinology = operator.queryDataFirst(operator.getRealm().where(Sinology.class).equalTo("pid", t.getPid()));
                tasks.add(sinology);
            }


        // The account's current level decides whether the dialog treats this level as in progress
        // or completed.
        int inUser = getAccount(this).getTaskIndex();
        String[] score = new String[len];
        int tempIndex = tasks.size();//前几首已完成的诗，进度条可以提示到


        for (int i = 0; i < gp.size(); i++) {
            if (taskIndex == inUser) {//游戏内容在进行
                if (i > tempIndex) {
                    score[i] = "未完成";
                } else if (i == tempIndex) {
                    score[i] = getScore(gp.get(i).getPid());
                } else {
                    score[i] = getScore(gp.get(i).getPid());
                }
            } else {
                score[i] = getScore(gp.get(i).getPid());
            }
        }
        builder = new DeDailog.Builder(this);
        // The last flag is 1 when this level is exactly one past the account's level. For example,
        // level 4 with the account at 3 gives 1.
        builder.setData(tasks, score, tempIndex, (taskIndex - 1) == inUser ? 1 : 0);
        // On the last level the dialog gets one less as its task index; for example, 24 becomes
        // 23.
        builder.setTaskIndex(taskIndex == maxPassNumber ? taskIndex - 1 : taskIndex);
        // The next level number is passNumber+1 with no upper bound, so level 24 passes 25.
        builder.setNextTaskIndex(Integer.parseInt(passNumber)+1);
        builder.setBgMusic(true);
        builder.create().show();
        // Both stores opened above are closed here; the early-return paths leave them open.
        dataOperator.getRealm().close();
        operator.getRealm().close();
    }

    /**
     * Returns the sum of every attempt in both lists as text. For example, 90 and 80 plus 60 give
     * "230". A pid without a GamePoem is not handled.
     */
    private String getScore(String pid) {
        String score;
        int sc = 0;

        DataOperator operator = new DataOperator(this, getUserName());
        GamePoem gp = operator.queryDataFirst(operator.getRealm().where(GamePoem.class).equalTo("pid", pid));
            RealmList<RealmInteger> msc=gp.getMsc();
            RealmList<RealmInteger>msc1=gp.getMsc1();
                for(RealmInteger ri:msc){
                    sc=ri.getC()+sc;
                }
            for(RealmInteger ri1:msc1){
                sc=ri1.getC()+sc;
            }
        score=""+sc;
        operator.closeRealm();
        return score;
    }
    /**
     * The threshold comes from the poem's model: 200 for "0" and 120 otherwise, compared with the
     * total of both lists. For example, 90 and 80 with an empty msc1 fail at 200 and pass at 120.
     */
    public boolean isPassGame(String pid){
        int gamePomeTotalScore=getEveryTotalScore(pid);
        return gamePomeTotalScore>=(isReadOrReadHeart(getGamepome(pid)).equalsIgnoreCase("0")?everyPassPoemModeScore:everyPassPoemModeScoreh);
    }
    /**
     * The same test with a total the caller has already computed.
     */
    public boolean isPassGame(int gamePomeTotalScore,String pid){
        return gamePomeTotalScore>=(isReadOrReadHeart(getGamepome(pid)).equalsIgnoreCase("0")?everyPassPoemModeScore:everyPassPoemModeScoreh);
    }
    /**
     * Sends the account's new level and sub index, framed like upFavorite. The reply is parsed and
     * not shown.
     */
    private void upTaskInfo(final String token, final int index, final int subindex) {
        try {
            JSONObject object = new JSONObject();
            object.put("t", token);
            object.put("i", index);
            object.put("si", subindex);

            byte[] buf = object.toString().getBytes();
            final byte[] packet = new byte[buf.length + 2];

            System.arraycopy(buf, 0, packet, 1, buf.length);
            packet[packet.length - 1] = 0;

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    NetUtil util = new NetUtil(PassGameActivity.this);
                    byte[] rt = util.setTaskInfo(packet);

                    if (rt != null) {
                        String r = new String(rt);
                        try {
                            JSONObject rr = new JSONObject(r);
                            int ret = rr.getInt("ret");
                            String msg = rr.getString("msg");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            util.close();
                        }
                    }
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * media player
     */
    private ProgressDialog progress;
    /**
     * update re-posts itself every 20 ms through mHandler while playing is true, moving the seek
     * bar of the active panel.
     */
    private Handler mHandler;
    private Runnable update;
    private MediaPlayer mMediaPlayer;
    RecordHelper mRecordHelper;
    /**
     * True from start until stopPlay. It blocks a second playMy and guards the stop call in
     * stopPlay.
     */
    private boolean playing;
    private MediaPlayer mNextPlayer;
    private ArrayBlockingQueue<MediaPlayer> mPlayQueue;
    /**
     * Set by showLayout and true only on the done panel. It chooses the seek bar and the play/stop
     * buttons that playback updates.
     */
    private boolean isDonePalyMy;
    private MediaPlayer mCurrentPlayer;
    /**
     * Repeat toggle: when true, the completion listener starts playback again.
     */
    private boolean isRecycler = false;

    /**
     * Receives the download result posted by downMyRecord on the main thread. It closes the
     * spinner and plays when ret is 0; otherwise it shows an alert.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ret = msg.getData().getInt("ret");

            closeProgress();

            if (ret == 0) {
                playMy();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PassGameActivity.this).
                        setTitle("获取音频失败").
                        setMessage("获取音频失败请重试！").
                        setPositiveButton("确定", null);
                builder.show();
            }
        }
    };

    /**
     * Plays wavFilePath from the start unless already playing. The player is prepared
     * synchronously, the active seek bar's maximum is set to the duration in milliseconds, and the
     * play button is swapped for stop. Any exception ends in stopPlay.
     */
    protected void playMy() {
        try {
            if (playing) return;

            // A new player replaces the field each time; stopPlay releases the earlier one before
            // another start is allowed.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(this, Uri.parse(wavFilePath));
            mMediaPlayer.prepare();

            // On completion the UI resets and, with repeat on, playback starts again from the
            // beginning.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayMy();
                    if (isRecycler) {
                        playMy();
                    }
                }
            });

            mHandler = new Handler();
            update = new Runnable() {
                @Override
                public void run() {
                    // The runnable stops re-posting itself once playing is false, so stopping
                    // needs no removeCallbacks.
                    if (!playing) return;

                    if (isDonePalyMy) compSeek.setProgress(mMediaPlayer.getCurrentPosition());
                    else computeCompSeek.setProgress(mMediaPlayer.getCurrentPosition());

                    mHandler.postDelayed(update, 20);
                }
            };
            mHandler.postDelayed(update, 20);

            if (isDonePalyMy) compSeek.setMax(mMediaPlayer.getDuration());
            else computeCompSeek.setMax(mMediaPlayer.getDuration());

            playing = true;
            if (isDonePalyMy) {
                donePlayBtn.setVisibility(View.GONE);
                stopPalyBtn.setVisibility(View.VISIBLE);
            } else {
                computeCompPlay.setVisibility(View.GONE);
                computeCompStop.setVisibility(View.VISIBLE);
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    /**
     * Stops the player, then resets the seek bar and the play/stop buttons of whichever panel
     * isDonePalyMy selects.
     */
    protected void stopPlayMy() {
        stopPlay();

        if (isDonePalyMy) {
            compSeek.setProgress(0);
            donePlayBtn.setVisibility(View.VISIBLE);
            stopPalyBtn.setVisibility(View.GONE);
        } else {
            computeCompSeek.setProgress(0);
            computeCompPlay.setVisibility(View.VISIBLE);
            computeCompStop.setVisibility(View.GONE);
        }
    }

    /**
     * stop is called only on a started player, and release runs whenever a player exists; playing
     * is cleared in both cases.
     */
    protected void stopPlay() {
        if (mMediaPlayer != null) {
            if (playing) mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        playing = false;
    }

    /**
     * When the file exists, this flips repeat and restarts playback. Otherwise it downloads the
     * file without flipping. The buttons then show the current repeat state.
     */
    protected void recyclerPlayMy(View view) {
        File f = new File(wavFilePath);
        if (f.exists()) {
            isRecycler = !isRecycler;
            stopPlayMy();
            playMy();
        } else {
            stopPlayMy();
            downMyRecord(f);
        }


        if (isRecycler) {
            comUnRepeatBtn.setVisibility(View.VISIBLE);
            comRepeatBtn.setVisibility(View.GONE);
        } else {
            comUnRepeatBtn.setVisibility(View.GONE);
            comRepeatBtn.setVisibility(View.VISIBLE);
        }
    }

    private void downMyRecord(final File f) {
        try {
            SinologyAccount account = getAccount();
            if (account == null) return;

            // The request carries token, user, mode 0 or 1 and pid, framed with a zero byte on
            // each side as in upFavorite.
            JSONObject object = new JSONObject();
            object.put("t", account.getToken());
            object.put("u", account.getUser());
            object.put("model", isShowRead ? 0 : 1);
            object.put("pid", pid);

            byte[] buf = object.toString().getBytes();
            final byte[] packet = new byte[buf.length + 2];

            System.arraycopy(buf, 0, packet, 1, buf.length);
            packet[packet.length - 1] = 0;

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    NetUtil util = new NetUtil(PassGameActivity.this);
                    try {
                        byte[] rt = util.downGameRecord(packet);

                        int ret = -1;

                        if (rt != null) {
                            // The reply is a JSON header ending in a zero byte, followed by the
                            // audio. pos is the index after that zero. For example, a 9-byte
                            // header, a zero and 1000 audio bytes give pos 10, and 1000 bytes are
                            // written to the file.
                            int pos = 0;

                            for (int i = 0; i < rt.length; i++) {
                                if (rt[i] == 0) {
                                    pos = i + 1;
                                    break;
                                }
                            }

                            // Without a zero byte, pos stays 0: the whole reply is parsed as JSON
                            // and, when ret is 0, the whole reply is written to the file.
                            byte[] js = pos > 0 ? new byte[pos] : rt;

                            for (int i = 0; i < pos; i++)
                                js[i] = rt[i];

                            String r = new String(js);
                            try {
                                JSONObject rr = new JSONObject(r);
                                ret = rr.getInt("ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                util.close();
                            }

                            if (ret == 0) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(f);
                                    out.write(rt, pos, rt.length - pos);
                                    out.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    util.close();
                                }
                            }
                        }


                        // ret stays -1 when the reply is null or its header does not parse, which
                        // makes the handler show the failure alert.
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt("ret", ret);
                        message.setData(data);
                        handler.sendMessage(message);
                    } catch (Exception e) {

                    } finally {
                        util.close();
                    }
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner is shown after the thread starts, and the handler closes it when the result
        // arrives.
        showProgress();
    }

    /**
     * Plays the local recording, or downloads it first; the handler plays it once the download
     * succeeds.
     */
    private void playPassedplay() {
        File f = new File(wavFilePath);
        if (f.exists()) {
            playMy();
        } else {
            downMyRecord(f);
        }
    }

    /**
     * Cancelable spinner shown while a recording downloads.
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
     * Expects showProgress to have run, since progress is dereferenced without a check.
     */
    void closeProgress() {
        if (progress.isShowing()) {
            progress.cancel();
        }
    }

    /**
     * click listener
     */
    private View.OnClickListener pgOnclick = new View.OnClickListener() {
        // One listener serves every button and dispatches on the view id. getAccount runs on every
        // click and opens login when no account exists; only the share case uses its result.
        @Override
        public void onClick(View v) {
            SinologyAccount user = getAccount();
            switch (v.getId()) {
                case R.id.play_btn_pre:
                case R.id.play_btn_pre_undone:
                case R.id.play_btn_pre_ping: {
                    changePoemPreOrNext("pre");
                    break;
                }
                case R.id.play_btn_next:
                case R.id.play_btn_next_undone:
                case R.id.play_btn_next_ping:{
                    changePoemPreOrNext("next");
                    break;
                }
                case R.id.result_nav_bak: {
                    finish();
                    break;
                }
                case R.id.changeModel: {
                    changeModel(v);
                    break;
                }
                // Recording from the undone panel locks the mode switch, shows the recording panel
                // and starts a new recording.
                case R.id.play_btn_record: {
                    changeBtnStatus(DEFAULT_MODE);
                    showLayout(1);
                    startRecord();
                    break;
                }
                case R.id.play_order:
                    showRanking();
                    break;

                case R.id.play_fav:
                    setFav(!isFavorite(), v);
                    break;

                case R.id.comp_play:
                    playPassedplay();
                    break;

                case R.id.comp_stop:
                    stopPlayMy();
                    break;

                case R.id.comp_repeat:
                case R.id.comp_unrepeat:
                    recyclerPlayMy(v);
                    break;

                // Recording from the done panel works the same way as from the undone panel.
                case R.id.pass_play_btn_record: {
                    changeBtnStatus(DEFAULT_MODE);
                    showLayout(1);
                    startRecord();
                    break;
                }

                case R.id.pass_play_order:
                    showRanking();
                    break;

                case R.id.pass_play_fav:
                    setFav(!isFavorite(), v);
                    break;

                // Sharing from the done panel replaces TEST_IMAGE with a screenshot of this
                // screen.
                case R.id.pass_comp_share: {
                    getScore();
                    TEST_IMAGE = ScreenShot.shoot(PassGameActivity.this);

                    break;
                }

                case R.id.passed_record_btn_replay:{
                    // Restarting a recording discards the previous one and begins a new one
                    // immediately, in the same mode and on the recording panel.
                    changeModelOver(changeModel);
                    changeBtnStatus(DEFAULT_MODE);
                    showLayout(1);
                    stopRecord();
                    clearRecord();
                    startRecord();
                    break;
                }

                // Unlocks the mode switch and uploads the current recording; the result panel is
                // shown by the upload listener.
                case R.id.passed_record_btn_record:
                    changeBtnStatus(PASS_GAME_DONE);
                    uploadRecord();
                    break;

                // Discards the recording and returns to the done or undone panel chosen from the
                // stored score.
                case R.id.passed_record_btn_cancel:
                    changeBtnStatus(PASS_GAME_DONE);
                    stopRecord();
                    clearRecord();
                    String scoreStr=getScore();
                    changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
                    break;

                case R.id.compute_comp_score:
                case R.id.compute_comp_score_desc:
                    break;

                case R.id.compute_comp_play:
                    playMy();
                    break;

                case R.id.compute_comp_stop:
                    stopPlayMy();
                    break;

                // changeModelOver keeps the mode that matches the button label, then the same
                // recorder file is uploaded again.
                case R.id.compute_comp_retest:
                    changeModelOver(changeModel);
                    uploadRecord();
                    break;

                // Leaves the result panel for the stored-score panel and stops playback of the
                // recording.
                case R.id.compute_comp_replay:{
                    changeModelOver(changeModel);
                    String scoreStrpass=getScore();
                    changeReadOrHeartLayout(showWhichLayout(pid),scoreStrpass);
                    stopPlayMy();
                    break;
                }

                // getScore() builds its text by concatenation, so it never returns null, and the
                // null check never changes it.
                case R.id.compute_comp_share: {

                    String sct = getScore();
                    if (sct == null) sct = "0";

                    WebChatUtil util = new WebChatUtil(PassGameActivity.this);
                    util.setPid(pid);
                    util.setScore(sct);
                    util.setUsername(user.getUser());
                    util.setVoicePath(wavFilePath);
                    util.shareWebChat();

                    break;
                }
            }
        }
    };
    private void showToast(String str){
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }
    /**
     * 按关卡号和序号获取关卡中的古诗
     */
    private GamePoem getGamePome(int displayNo,int gameNum){
        // Finds the user's Game by level number, then its GamePoem whose displayno text equals the
        // position. Returns null when the level, its poems or the position are missing.
        DataOperator rDataOperator=new DataOperator(this,getUserName());
        Game game=rDataOperator.queryDataFirst(rDataOperator.getRealm().where(Game.class).equalTo("gamenum",gameNum));
        if(game==null){
            return null;
        }
        RealmList<GamePoem> gamePoems=game.getGp();
        if(gamePoems==null||gamePoems.size()==0){
            return null;
        }else{
            for(GamePoem temp:gamePoems){
                if(temp.getDisplayno().equalsIgnoreCase(displayNo+"")){
                    return temp;
                }
            }
        }

        return null;
    }
    /**
     * Returns {"success", pid} or {"error", message}. Inside a level it goes back one position;
     * from poem 1 it goes to poem 5 of the previous level, and at level 1 it reports an error. For
     * example, (3,1) gives level 2 poem 5.
     */
    private String[] getPre(int key,int displayno){
        String[] rt=new String[2];
        //判断是不是同一关的，且取第一个
        if(displayno>1){
            GamePoem gamePome=getGamePome(displayno-1,key);
            if(gamePome==null){
                rt[0]="error";
                rt[1]="没有找到上一首诗";
            }else{
                rt[0]="success";
                rt[1]=gamePome.getPid();
            }
        }else{
           if(key>1){
               GamePoem gamePome=getGamePome(maxPoemNum,key-1);
               if(gamePome==null){
                   rt[0]="error";
                   rt[1]="上一关没有故事";
               }else{
                   rt[0]="success";
                   rt[1]=gamePome.getPid();
               }
           }else{
               rt[0]="error";
               rt[1]="已经最小关了";
           }
        }
        return rt;
    }
    /**
     * Same result pair as getPre. Below poem 5 it goes forward one position; from poem 5 it goes
     * to poem 1 of the next level, and level 24 poem 5 reports an error. For example, (3,5) gives
     * level 4 poem 1.
     */
    private String[] getNext(int key,int displayno){
        String[] rt=new String[2];
        //判断是不是同一关的，且取第一个
        if(displayno<maxPoemNum){
            GamePoem gamePome=getGamePome(displayno+1,key);
            if(gamePome==null){
                rt[0]="error";
                rt[1]="没有找到下一首诗";
            }else{
                rt[0]="success";
                rt[1]=gamePome.getPid();
            }
        }else{
            if(key<maxPassNumber){
                GamePoem gamePome=getGamePome(1,key+1);
                if(gamePome==null){
                    rt[0]="error";
                    rt[1]="下一关没有古诗";
                }else{
                    rt[0]="success";
                    rt[1]=gamePome.getPid();
                }
            }else{
                rt[0]="error";
                rt[1]="已经是最大关";
            }
        }
        return rt;
    }

    /**
     * 切换到上一首或下一首诗
     */
    public void changePoemPreOrNext(String keyWord) {
        SinologyAccount user = this.getAccount();
        int taskIndex = user.getTaskIndex();
        int taskSubIndex = user.getTaskSubIndex();
        // Levels below the account's level plus one move forward freely. For example, with the
        // account at level 3, levels 1 to 3 can go to the next poem. At later levels, moving
        // forward needs displayno no greater than the account's sub index and the current poem
        // past the threshold.
        int tipsIndex = taskIndex + 1;
        GamePoem gamePoem = getGamepome(pid);
        int key = Integer.parseInt(passNumber);
        int displayno = Integer.parseInt(gamePoem.getDisplayno());
        String[] temp;
        int poemCount = displayno;
        // The local poemCount shadows the static field and becomes the title's poem number.
        if (keyWord.equalsIgnoreCase("pre")) {
            temp = getPre(key, displayno);
            // Going back from poem 1 gives 5 (6 minus 1); otherwise it gives one less.
            poemCount = displayno == 1 ? 6 : displayno;
            poemCount--;
        } else {
            if (key < tipsIndex) {
                temp = getNext(key, displayno);
                // Going forward from poem 5 gives 1 (0 plus 1); otherwise it gives one more.
                poemCount = displayno == maxPoemNum ? 0 : displayno;
                poemCount++;
            } else {
                //表示游戏任务已经学习完了
                if (displayno <= taskSubIndex) {
                    //检查此关是不是以前通过了的
                    if (isPassGame(pid)) {
                        temp = getNext(key, displayno);
                        poemCount = displayno == maxPoemNum ? 1 : displayno + 1;
                    } else {
                        temp = new String[]{"error", "请先通过此关"};
                    }
                } else {
                    temp = new String[]{"error", "请先通过此关"};
                }

            }
        }
        // Errors only show their message as a toast, and the current poem stays.
        if (temp[0].equalsIgnoreCase("error")) {
            //直接showToast
            showToast(temp[1]);
        } else {
            // The state is rebuilt in the same order as onCreate: isShowRead before
            // showWhichLayout, and resultFlag false so init gives fresh empty marks, then
            // background, init and messages.
            pid = temp[1];
            isShowRead = this.getIsShowRead(pid);
            passMode = this.showWhichLayout(pid);
            passNumber=""+getGameById(pid).getGamenum();
            passNumberTitle.setText("第" + passNumber + "-" + poemCount + "关");
            // Written through the class name because the local poemCount hides the static field.
            PassGameActivity.poemCount = poemCount;
            showPreNextBtn(poemCount);
            resultFlag = false;
            changeBackgroud();
            init(pid);
            initResultString();
        }
    }

    /**
     * Returns null when no account exists, after getAccount has opened login.
     */
    public String getUserName(){
        SinologyAccount account=getAccount();
        return account!=null?account.getUser():null;
    }
    /**
     * Opens the login screen and returns null when no account is stored.
     */
    public SinologyAccount getAccount(){
        SinologyAccount currentAccnt=DataOperator.getCurrentAccount(this);
        if(currentAccnt==null){
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);

            return null;
        }
        return currentAccnt;

    }

    /**
     * 改变model
     */
    private void changeModelOver(View view){
        // Keeps the mode that matches the current label instead of toggling it: a readingModel
        // label sets isShowRead false and hides the text, and a heartModel label sets it true and
        // shows it. It then re-picks the panel from the stored score and stops playback.
        Button btn = ((Button) view);
        if (btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.readingModel))) {
            Drawable btnDrawable = getResources().getDrawable(com.valdaria.sinology.R.drawable.fav_ed);
            btnDrawable.setBounds(0,0,btnDrawable.getMinimumWidth(),btnDrawable.getMinimumHeight());

            btn.setText(getResources().getString(R.string.readingModel));
            isShowRead = false;
            String scoreStr=getScore();
            changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
            poemPassGameAdapter.setIsShowAll(false);
            poemPassGameAdapter.setStopMediaPlayer(true);
            stopPlayMy();

        } else if (btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.heartModel))) {
            Drawable btnDrawable = getResources().getDrawable(com.valdaria.sinology.R.drawable.fav);
            btnDrawable.setBounds(0,0,btnDrawable.getMinimumWidth(),btnDrawable.getMinimumHeight());

            btn.setText(getResources().getString(R.string.heartModel));
            isShowRead = true;

            String scoreStr=getScore();
            changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
            poemPassGameAdapter.setIsShowAll(true);
            stopPlayMy();
        }
        recyclerView.setAdapter(poemPassGameAdapter);
    }
    /**
     * Toggles the mode shown by the button: heartModel becomes readingModel with isShowRead false,
     * hidden text and the adapter's player stopped; readingModel becomes heartModel with
     * isShowRead true and the full text. The panel is then re-picked from the score stored for the
     * new mode.
     */
    private void changeModel(View view) {
        Button btn = ((Button) view);
        if (btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.heartModel))) {
            Drawable btnDrawable = getResources().getDrawable(com.valdaria.sinology.R.drawable.fav_ed);
            btnDrawable.setBounds(0,0,btnDrawable.getMinimumWidth(),btnDrawable.getMinimumHeight());

            btn.setText(getResources().getString(R.string.readingModel));
            isShowRead = false;
            String scoreStr=getScore();
            changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
            poemPassGameAdapter.setIsShowAll(false);
            poemPassGameAdapter.setStopMediaPlayer(true);
            stopPlayMy();

        } else if (btn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.readingModel))) {
            Drawable btnDrawable = getResources().getDrawable(com.valdaria.sinology.R.drawable.fav);
            btnDrawable.setBounds(0,0,btnDrawable.getMinimumWidth(),btnDrawable.getMinimumHeight());

            btn.setText(getResources().getString(R.string.heartModel));
            isShowRead = true;

            String scoreStr=getScore();
            changeReadOrHeartLayout(showWhichLayout(pid),scoreStr);
            poemPassGameAdapter.setIsShowAll(true);
            stopPlayMy();
        }
        recyclerView.setAdapter(poemPassGameAdapter);
    }
}
