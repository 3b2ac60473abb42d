/*
 * Shows one poem's lines in a RecyclerView and lets a signed-in user hear the downloaded standard
 * readings, record their own reading, upload it and see it scored, with misread characters marked
 * in the list. The poem id comes from the arguments in onCreateView or from updateData; init()
 * loads the Poem and Sinology rows from Realm and builds the adapter, and initLayout() then picks
 * one of four bottom panels from studyMode and the "upload" argument. A recording runs from
 * startRecord through RecordHelper to uploadRecord, which starts and binds UploadService; its
 * listener hands the server reply to setResult. setResult marks the adapter, saves a History row,
 * may advance the account's task counters and shows an encouragement dialog. The playback methods
 * share mMediaPlayer, the playing flag and mPlayQueue, and studyMode is changed here and pushed to
 * the host activity.
 */
package com.valdaria.sinology.ui.fragment;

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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.common.RecordHelper;
import com.valdaria.sinology.common.UploadService;
import com.valdaria.sinology.common.WebChatUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.Poem;
import com.valdaria.sinology.model.PoemScore;
import com.valdaria.sinology.model.Record;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.model.SinologyDef;
import com.valdaria.sinology.service.DownloadUtil;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.RankingDialog;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.UploadDialog;
import com.valdaria.sinology.ui.adapter.PoemRecAdapter;
import com.valdaria.sinology.widget.DefinitionDialog;
import com.valdaria.sinology.widget.PassGameDailog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import util.ButtonEffect;
import util.DataOperator;
import util.LogUtils;
import util.Utils;

/**
 * Fragment behind the reading screen; it also receives mp3 download callbacks from DownloadUtil,
 * which here only log progress and outcome.
 */
public class RecordFragment extends BaseFragment implements DownloadUtil.OnDownloadListener {

    private final String TAG = RecordFragment.class.getName();
    /**
     * The mode values double as the argument to showLayout: 0 shows the play panel, 1 the
     * recording panel, 2 the score panel and 3 the history panel.
     */
    public final static int EXERCISE_MODE = 0;        //练习模式
    public final static int TASK_MODE_CURRENT = 1;    //任务界面模式
    public final static int TASK_MODE_DONE = 2;        //完成任务模式
    public final static int HISTORY_MODE = 3;        //历史模式
    /**
     * showLayout has no case for this value; initLayout treats it like HISTORY_MODE when loading
     * the saved result, but shows the play panel instead of the history panel.
     */
    public final static int FENXIANGOVER=4;//精读练习分享已完成页面
    private RecyclerView recordList;
    private SurfaceView mSurface;
    private Sinology sinology;
    private PoemRecAdapter poemRecAdapter;
    /**
     * Players for the standard readings, one per record whose mp3 exists; the head is the player
     * currently sounding and the completion listener polls it off before starting the next.
     * Capacity equals the poem's record count.
     */
    private ArrayBlockingQueue<MediaPlayer> mPlayQueue;
    /**
     * Used only while playStandrdRec chains players with setNextMediaPlayer; mNextPlayer is the
     * newest link in that chain.
     */
    private MediaPlayer mCurrentPlayer;
    private MediaPlayer mNextPlayer;
    /**
     * Path of the user's own recording: set from RecordHelper.getWavPath(user, pid) in history
     * modes or from the live RecordHelper in uploadRecord, and read by playMy, playHistory and the
     * share action.
     */
    private String wavFilePath;
    private Handler mHandler;
    private LinearLayout mRecordLayout;
    private ImageButton mRecordRecord;
    private LinearLayout mPlayLayout;
    private ImageButton mPlayRecord;
    private ImageButton mPlayPlay;
    private ImageButton mPlayStop;
    private TextView mPlayComp;
    private SeekBar mPlaySeek;
    private TextView mPlayFav;
    private TextView mPlayOrder;
    private ImageButton mPlayNext;
    private ImageButton mPlayPre;
    private LinearLayout mCompLayout;
    private ImageButton mCompPlay;
    private ImageButton mCompStop;
    private SeekBar mCompSeek;
    private TextView mCompScore;
    private TextView mCompScoreDesc;
    private String pid;
    /**
     * The single player handle shared by standard playback, playMy and playHistory; stopPlay stops
     * and releases whatever it points to, so a released player must be replaced before the next
     * start.
     */
    private MediaPlayer mMediaPlayer;
    private TextView mPlayShare;
    private LinearLayout mHistoryLayout;
    private ImageButton mHistoryPlay;
    private ImageButton mHistoryStop;
    /**
     * True only while the history panel is showing; playMy and stopPlayMy use it to decide which
     * panel's play and stop buttons to toggle.
     */
    private boolean historyShow;
    private TextView mHistoryScore;
    private TextView mHistoryScoreDesc;
    /**
     * Guards against a second start: playMy returns at once while it is true, and playValid only
     * calls start when it is false.
     */
    private boolean playing;
    RecordHelper mRecordHelper;
    /**
     * Current mode; it is changed in place by the record and share clicks and by setResult, and
     * those changes are pushed to the host activity.
     */
    private int studyMode;
    private SinologyAccount account;
    private boolean uploading;
    private UploadDialog uploadDlg;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every unbindService call
     * here checks it first.
     */
    boolean isBinded = false;
    UploadService.UploadBinder mBinder;
    /**
     * Becomes true once setResult receives a non-null reply, so init() keeps the scored marks
     * instead of resetting them; startRecord and gotoRecord clear it.
     */
    private boolean resultFlag = false;

    private AssetFileDescriptor mFd;

    private Runnable update;
    private TextView shareTextView;
    private LinearLayout pageShowLiner;
    private ProgressDialog progress;

    private String defineViewContent;
    private String introduceViewContent;

    /**
     * Folder under getFilesDir that holds one "<record id>.mp3" per poem record; downloadStandard
     * writes there and playValid and playStandrdRec read from it.
     */
    public static String standRecordSaveName = "sinology_stad_record_1";

    /**
     * Messages grouped by error count: index 0 to 4 hold messages for that many errors and index 5
     * is used for five or more.
     */
    ArrayList<ArrayList<String>> errInfo;
    private String test_image;
    private boolean isRead;
    private PassGameDailog passGameDailog;
    private Timer timer;
    private QtimerTask qtimerTask;
    private PassGameDailog.Builder builder;
    private Poem poem;
    private RealmResults<SinologyDef> sinologyDefs;
    private Realm realm;
    private RealmChangeListener<Poem> poemListener;
    private TextView defineView;
    private TextView introduceView;
    private RealmChangeListener<Sinology> sinologyListener;
    private int backgroudId=0;
    /**
     * Ordered poem list copied from the application object in onCreateView; gotoRecord steps
     * through it to find the previous or next poem.
     */
    private List<Sinology> list=new ArrayList<>();

    @Override
    public void updateData(String pid, int studyMode) {
        super.updateData(pid, studyMode);
        if (getActivity() == null) return;
        this.pid = pid;
        this.studyMode = studyMode;
        Log.i("*************", this.studyMode + "");
        init();
        initResultString();
        initLayout();

    }

    @Override
    public void updateData(String pid, int studyMode, boolean isRead) {
        // Same reload as the two-argument overload, also recording whether the poem belongs to the
        // read list.
        super.updateData(pid, studyMode, isRead);
        if (getActivity() == null)
            return;
        this.pid = pid;
        this.studyMode = studyMode;
        this.isRead = isRead;
        init();
        initResultString();
        initLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every control to the shared click listener, then reads pid, mode and read flag
        // from the arguments, so the fragment must be created with an arguments bundle.
        View view = inflater.inflate(R.layout.frame_record_sinology, null);
        recordList = (RecyclerView) view.findViewById(R.id.poem_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        mRecordLayout = (LinearLayout) view.findViewById(R.id.record_layout);
        mRecordRecord = (ImageButton) view.findViewById(R.id.record_btn_record);
        mSurface = (SurfaceView) view.findViewById(R.id.record_surface);
        pageShowLiner = (LinearLayout) view.findViewById(R.id.fr_rec_id);

        mPlayLayout = (LinearLayout) view.findViewById(R.id.play_layout);
        mPlayRecord = (ImageButton) view.findViewById(R.id.play_btn_record);
        // Returning false leaves the event unconsumed, so the shared click listener still handles
        // the tap after the flicker effect starts.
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
        mPlayPlay = (ImageButton) view.findViewById(R.id.play_btn_play);
        mPlayStop = (ImageButton) view.findViewById(R.id.play_btn_stop);
        mPlayComp = (TextView) view.findViewById(R.id.play_comp);
        mPlaySeek = (SeekBar) view.findViewById(R.id.play_seek);
        mPlayFav = (TextView) view.findViewById(R.id.play_fav);
        mPlayOrder = (TextView) view.findViewById(R.id.play_order);
        mPlayNext = (ImageButton) view.findViewById(R.id.play_btn_next);
        mPlayPre = (ImageButton) view.findViewById(R.id.play_btn_pre);
        mCompLayout = (LinearLayout) view.findViewById(R.id.comp_layout);
        mCompPlay = (ImageButton) view.findViewById(R.id.comp_play);
        mCompStop = (ImageButton) view.findViewById(R.id.comp_stop);
        mCompSeek = (SeekBar) view.findViewById(R.id.comp_seek);
        mCompScore = (TextView) view.findViewById(R.id.comp_score);
        mCompScoreDesc = (TextView) view.findViewById(R.id.comp_score_desc);
        mRecordRecord.setOnClickListener(mOnClickListener);
        mPlayRecord.setOnClickListener(mOnClickListener);
        mPlayPlay.setOnClickListener(mOnClickListener);
        mPlayStop.setOnClickListener(mOnClickListener);
        mPlayNext.setOnClickListener(mOnClickListener);
        mPlayPre.setOnClickListener(mOnClickListener);
        mPlayFav.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.record_btn_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.record_btn_replay).setOnClickListener(mOnClickListener);
        mCompPlay.setOnClickListener(mOnClickListener);
        mCompStop.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.comp_replay).setOnClickListener(mOnClickListener);
        mCompRetest = (TextView) view.findViewById(R.id.comp_retest);
        mCompRetest.setOnClickListener(mOnClickListener);

        mHistoryLayout = (LinearLayout) view.findViewById(R.id.history_layout);
        mHistoryPlay = (ImageButton) view.findViewById(R.id.history_play);
        mHistoryStop = (ImageButton) view.findViewById(R.id.history_stop);
        view.findViewById(R.id.history_hide).setOnClickListener(mOnClickListener);
        mHistoryPlay.setOnClickListener(mOnClickListener);
        mHistoryStop.setOnClickListener(mOnClickListener);
        mHistoryScore = (TextView) view.findViewById(R.id.history_score);
        mHistoryScoreDesc = (TextView) view.findViewById(R.id.history_score_desc);
        mPlayShare = (TextView) view.findViewById(R.id.play_share);
        shareTextView = (TextView) view.findViewById(R.id.comp_share);
        shareTextView.setOnClickListener(mOnClickListener);
        mPlayShare.setOnClickListener(mOnClickListener);
        // The surface draws above the window with a translucent format, so what RecordHelper draws
        // on it shows over the layout beneath.
        mSurface.setZOrderOnTop(true);
        mSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Arguments are read after the views are bound because init and initLayout write to those
        // views.
        pid = getArguments().getString("pid");
        studyMode = getArguments().getInt("studyMode", EXERCISE_MODE);
        isRead = getArguments().getBoolean("isRead", false);
        init();
        initResultString();
        initLayout();

        // The navigation list is filled only here, after the first init, so gotoRecord sees an
        // empty list before the view exists.
        GscsdApplication application= (GscsdApplication) getActivity().getApplication();
        if (isRead){
            list.addAll(application.getReadSinologyList());
        }else{
            list.addAll(application.getExcerciseSinologyList());
        }
        return view;
    }

    /**
     * Starts a download of the standard mp3 for each record of the current poem; shows a toast and
     * downloads nothing when the poem row was not found.
     */
    private void initRecPath(){
        if (poem==null) {Toast.makeText(getContext(),"古诗词不存在",Toast.LENGTH_SHORT).show();return;}
        String[] objectIds = new String[poem.getRs().size()];
        for (int i = 0; i < poem.getRs().size(); i++) {
            objectIds[i] = poem.getRs().get(i).getId();
        }
        downloadStandard(objectIds);
    }

    private void initRecyclerContent(){
        DataOperator operator = new DataOperator(getContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        initRecPath();
        Log.d("----->initRecPath","1");
        // The host has to be RecordActivity when isRead is true and RecordReadActivity otherwise,
        // or the cast throws.
        if (isRead){

            ((RecordActivity)getActivity()).changeBackgroud();
        }else{

            ((RecordReadActivity)getActivity()).changeBackgroud();
        }
    }

    /**
     * Builds one int array per poem record with one slot per paragraph item: 2 for an item whose
     * text is a single space, so scoring skips it, and 0 for the rest. For items "A", " ", "B" the
     * array is [0, 2, 0]. Returns an empty list when poem is null.
     */
    private ArrayList<int[]> initResultFlag() {
        ArrayList<int[]> result = new ArrayList<int[]>();
        if (poem==null) {return result;}
        int len = poem.getRs().size();
        for (int i = 0; i < len; i++) {
            Record r = poem.getRs().get(i);
            int[] resultParagraph = new int[r.getPs().size()];
            for (int j = 0; j < r.getPs().size(); j++) {
                if (j == r.getPs().size() - 1 && " ".equalsIgnoreCase(r.getPs().get(j).getP()))
                    resultParagraph[j] = 2;
                else if (" ".equalsIgnoreCase(r.getPs().get(j).getP()))
                    resultParagraph[j] = 2;
                else
                    resultParagraph[j] = 0;
            }
            // Each record's array is added in record order, which is the order the word-by-word
            // scoring walks them.
            result.add(resultParagraph);
        }

        return result;
    }

    /**
     * Picks the bottom panel and, in history modes, reapplies the saved score; does nothing when
     * init found no Sinology row.
     */
    private void initLayout() {
        if (sinology == null) return;
        Log.w("initLayout初始化的=", "studyMode==" + studyMode);
        // An "upload" argument means a result was passed in with the fragment: it is applied
        // through setResult and the score panel is shown whatever studyMode holds.
        if (getArguments().getBoolean("upload", false)) {
            Log.w(".getBoolean(false)", "studyMode==" + studyMode);
            setResult(getArguments().getString("result"));
            showLayout(TASK_MODE_DONE);
        } else {
            if (studyMode == HISTORY_MODE || studyMode == FENXIANGOVER) {
                Log.w("HISTORY_MODE=", "studyMode==" + studyMode);
                if (studyMode == HISTORY_MODE)
                    showLayout(HISTORY_MODE);
                else showLayout(EXERCISE_MODE);
                try {

                    // The wav path is derived from the signed-in user so a saved recording can be
                    // replayed; without an account it keeps its old value.
                    account = getSinologyAccount();
                    if (account != null)
                        wavFilePath = RecordHelper.getWavPath(account.getUser(), pid);

                    DataOperator operator = new DataOperator(getActivity(), getUserName());
                    // History rows live in the per-user Realm selected by getUserName and are
                    // keyed by the poem's pid.
                    History r = operator.queryDataFirst(operator.getRealm().where(History.class).equalTo("id", sinology.getPid()));

                    if (r != null) {
                        String score = r.getScore();
                        String result = r.getResult();
                        // The stored result is the raw upload reply saved by setResult, so its "w"
                        // array holds one value per scored character.
                        JSONObject jObj = new JSONObject(result);
                        ArrayList<int[]> resultFlagResult = initResultFlag();
                        JSONArray wArray = jObj.getJSONArray("w");
                        String[] resultString = new String[wArray.length()];
                        for (int i = 0; i < wArray.length(); i++) {
                            resultString[i] = wArray.getString(i);
                        }
                        int errorWordCount = 0;
                        int wordIndex = 0;
                        // Walks the "w" values in order over every slot that is not a space (flag
                        // 2), flagging a slot 1 when its value is "0". With flags [[0,2,0],[0,0]]
                        // and w ["1","0","0"], the result is [[0,2,1],[1,0]] with two errors; the
                        // walk stops once w runs out, leaving later slots at 0.
                        for (int i = 0; i < resultFlagResult.size(); i++) {
                            int[] resultParagraph = resultFlagResult.get(i);
                            for (int j = 0; j < resultParagraph.length; j++) {

                                if (wordIndex == resultString.length) break;
                                if (resultParagraph[j] == 2) {
                                    continue;
                                } else {
                                    if (wordIndex == resultString.length) break;
                                    if (resultString[wordIndex].equalsIgnoreCase("0")) {
                                        resultParagraph[j] = 1;
                                        errorWordCount++;
                                    }
                                    wordIndex++;
                                    if (wordIndex == resultString.length) break;
                                }
                            }
                            if (wordIndex == resultString.length) break;
                        }

                        // setAdapter again rebinds the list so the new flags are drawn.
                        poemRecAdapter.setResultFlag(resultFlagResult);
                        recordList.setAdapter(poemRecAdapter);

                        // The history panel shows the stored score and, beside it, the error count
                        // just recomputed from the saved reply.
                        mHistoryScore.setText(score);
                        mHistoryScoreDesc.setText(String.valueOf(errorWordCount));
                    }
                    operator.closeRealm();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("else=", "studyMode==" + studyMode);
                showLayout(EXERCISE_MODE);

            }
        }
    }

    /**
     * Loads the Poem by id and the Sinology by pid for the current pid; both must exist, otherwise
     * only the "not found" toast is shown and the adapter, icons and labels keep their previous
     * state.
     */
    private void init() {
        DataOperator operator = new DataOperator(getActivity());
        poem = operator.queryDataFirst(operator.getRealm().where(Poem.class).equalTo("id", pid));
        sinology = operator.queryDataFirst(operator.getRealm().where(Sinology.class).equalTo("pid", pid));

        Log.e("DDD", "poem = " + poem +" sinology = "+ sinology + "  pid = "+pid);
        if (poem != null && sinology != null) {

            // One listener is attached to both rows so a Realm change to either redraws the list.
            RealmChangeListener listener = new RealmChangeListener() {
                @Override
                public void onChange(Object object) {
                    if (poemRecAdapter != null) poemRecAdapter.notifyDataSetChanged();
                }
            };
            // Finds the record whose id matches the poem's dynasty id: posDyn becomes its index
            // and pos the index of the first space in its text, for example 2 for "AB CD", or -1
            // if it has no space. Both stay 1 when no record matches.
            int pos = 1;
            int posDyn = 1;
            for (int i = 0; i < poem.getRs().size(); i++) {
                if (poem.getRs().get(i).getId().equals(sinology.getDynasty_id())) {
                    posDyn = i;
                    pos = poem.getRs().get(i).getTxt().indexOf(" ");
                    break;
                }
            }
            poemRecAdapter = new PoemRecAdapter(getActivity(), poem.getRs(), posDyn);
            poem.addChangeListener(listener);
            sinology.addChangeListener(listener);
            poemRecAdapter.setAuthorPos(pos);

            // After a scored upload the flags already on the adapter are kept; otherwise the list
            // starts with every non-space slot unmarked.
            if (!resultFlag) {
                poemRecAdapter.setResultFlag(initResultFlag());
            }
            recordList.setAdapter(poemRecAdapter);
            // Fetches the score table from the server in the background when none is cached.
            getPoemScore();

            // A saved History score switches the label to the score text and shows the share
            // button; with no score the label shows an icon sized to the order drawable's bounds
            // and the share button is hidden.
            String score = getScore();
            if (score != null) {
                String s = String.format(getString(R.string.comp_ok), score);

                mPlayComp.setCompoundDrawables(null, null, null, null);
                mPlayComp.setText(Html.fromHtml(s));
                mPlayComp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(getContext(), 12));
                LogUtils.d(TAG, "有数%f", mPlayComp.getTextSize());
                mPlayShare.setVisibility(View.VISIBLE);
            } else {
                Drawable orderDraw = getResources().getDrawable(R.drawable.btn_collect_order);
                Drawable drawable = getResources().getDrawable(R.drawable.weiwancheng_12);
                drawable.setBounds(0, 0, orderDraw.getMinimumWidth(), orderDraw.getMinimumHeight());
                mPlayComp.setTextSize(13);
                mPlayComp.setText(Html.fromHtml("<font><small>未完成</small></font>"));
                mPlayComp.setCompoundDrawables(null, drawable, null, null);
                LogUtils.d(TAG, "没分数%f,order:%f", mPlayComp.getTextSize(), mPlayOrder.getTextSize());
                mPlayShare.setVisibility(View.GONE);
            }
            // The ranking label always gets the order icon in orange and opens the ranking on tap.
            Drawable sphb1 = getResources().getDrawable(R.drawable.order);
            sphb1.setBounds(0, 0, sphb1.getMinimumWidth(), sphb1.getMinimumHeight());
            mPlayOrder.setCompoundDrawables(null, sphb1, null, null);
            mPlayOrder.setTextColor(getResources().getColor(R.color.orange));
            mPlayOrder.setOnClickListener(mOnClickListener);
            // The favourite icon and colour follow whether a Favorite row exists for this poem in
            // the user's Realm.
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
            operator.closeRealm();

            return;
        }
        String toast_error = getResources().getString(R.string.search_count_empty);
        Toast.makeText(getActivity(), toast_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins definition entries into one text: type "0" collects "ann" entries, one per line, under
     * one heading and appends "app" entries under another; type "1" does the same for "au" and
     * "ft" and puts a blank line between the two parts. Returns null when there are no entries;
     * any other type yields only the separator.
     */
    private String getDefined(String type) {

        if (sinologyDefs == null || sinologyDefs.size() <= 0)
            return null;
        StringBuffer title = new StringBuffer();
        StringBuffer body = new StringBuffer();
        if ("0".equalsIgnoreCase(type)) {
            for (SinologyDef sinologyDef : sinologyDefs) {
                if (sinologyDef.getK().equalsIgnoreCase("ann")) {
                    if (title.length() == 0)
                        title.append("释义:\r\n");
                    title.append(sinologyDef.getV() + "\r\n");
                } else if (sinologyDef.getK().equalsIgnoreCase("app")) {
                    if (body.length() == 0)
                        body.append("赏析:\r\n");
                    body.append(sinologyDef.getV());
                }
            }
        } else if ("1".equalsIgnoreCase(type)) {
            for (SinologyDef sinologyDef : sinologyDefs) {
                if (sinologyDef.getK().equalsIgnoreCase("au")) {
                    if (title.length() == 0)
                        title.append("作者简介:\r\n");
                    title.append(sinologyDef.getV());
                } else if (sinologyDef.getK().equalsIgnoreCase("ft")) {
                    if (body.length() == 0)
                        body.append("全文翻译:\r\n");
                    body.append(sinologyDef.getV());
                }
            }
        }

        if ("0".equalsIgnoreCase(type))
            return title.toString() + body.toString();
        else
            return title.toString() + "\r\n\n" + body.toString();

    }

    /**
     * Clears the marks and the per-line values before a new recording and rebinds the list so the
     * cleared state is drawn.
     */
    private void resetPoemAdapter() {
        poemRecAdapter.setResultFlag(initResultFlag());
        poemRecAdapter.setIsYLflag(false);
        recordList.setAdapter(poemRecAdapter);
    }

    /**
     * Loads the account lazily; the token is null when no account with state 1 or more exists.
     */
    private String getToken() {
        if (account == null)
            account = getSinologyAccount();
        return account != null ? account.getToken() : null;
    }

    /**
     * Raises the stored best score only when the new score beats it: with a best of 80, a score of
     * 75 leaves it unchanged and 85 replaces it. The transaction opens and commits either way.
     */
    private void setBest(int score) {
        DataOperator operator = new DataOperator(getActivity());
        if (account == null)
            account = getSinologyAccount();
        if (account != null) {
            operator.getRealm().beginTransaction();
            if (score > account.getBestScore())
                account.setBestScore(score);
            operator.getRealm().commitTransaction();
        }

        operator.closeRealm();

    }

    /**
     * Returns the saved score string for the current poem, or null when there is no Sinology row
     * or no History row.
     */
    private String getScore() {
        if (sinology == null) return null;
        DataOperator operator = new DataOperator(getActivity(), getUserName());
        History r = operator.queryDataFirst(operator.getRealm().where(History.class).equalTo("id", sinology.getPid()));
        String v = null;
        if (r != null)
            v = r.getScore();
        operator.closeRealm();
        return v;
    }

    /**
     * True when at least one Favorite row carries this poem's pid.
     */
    private boolean isFavorite() {
        if (sinology == null) return false;
        DataOperator operator = new DataOperator(getActivity(), getUserName());
        RealmResults<Favorite> r = operator.queryDataAll(operator.getRealm().where(Favorite.class).equalTo("id", sinology.getPid()));
        boolean v = false;
        if (r.size() > 0)
            v = true;
        operator.closeRealm();
        return v;
    }

    /**
     * True when a PoemScore row with this pid exists in the user's Realm.
     */
    private boolean hasScore() {
        if (sinology == null) return false;
        DataOperator operator = new DataOperator(getActivity(), getUserName());
        PoemScore r = operator.queryDataFirst(operator.getRealm().where(PoemScore.class).equalTo("id", sinology.getPid()));

        boolean v = false;
        if (r != null)
            v = true;
        operator.closeRealm();
        return v;
    }

    /**
     * When no PoemScore is cached and an account exists, posts {t, pid, s: 0} on a worker thread;
     * a reply with ret 0 is stored as a PoemScore row {pid, scores: data}. Nothing is sent without
     * an account.
     */
    private void getPoemScore() {
        if (sinology == null) return;
        DataOperator operator = new DataOperator(getActivity(), getUserName());
        PoemScore r = operator.queryDataFirst(operator.getRealm().where(PoemScore.class).equalTo("pid", sinology.getPid()));
        final String pid = sinology.getPid();
        if (r == null) {
            if (account == null)
                account = getSinologyAccount();
            if (account == null) return;

            try {
                JSONObject jo = new JSONObject();
                jo.put("t", account.getToken());
                jo.put("pid", sinology.getPid());
                jo.put("s", 0);
                byte[] array = jo.toString().getBytes();
                // Frames the JSON between zero bytes: the buffer is two bytes longer and the JSON
                // is copied from offset 1, so a 20-byte body becomes 22 bytes with the first and
                // last set to 0.
                final byte[] buf = new byte[array.length + 2];
                System.arraycopy(array, 0, buf, 1, array.length);
                buf[buf.length - 1] = 0;
                // The request runs off the main thread, and the thread opens its own DataOperator
                // because a Realm instance can only be used on the thread that opened it.
                new Thread() {
                    @Override
                    public void run() {
                        NetUtil netUtil = new NetUtil(getActivity());
                        byte[] data = netUtil.getPoemScore(buf);
                        if (data != null) {
                            String result = new String(data);
                            try {
                                JSONObject jo = new JSONObject(result);
                                int ret = jo.getInt("ret");
                                if (ret == 0) {
                                    JSONArray ja = jo.getJSONArray("data");
                                    JSONObject jo1 = new JSONObject();
                                    jo1.put("pid", pid);
                                    jo1.put("scores", ja);
                                    DataOperator operator = new DataOperator(getActivity(), getUserName());
                                    operator.saveOrUpdateFromJson(PoemScore.class, jo1.toString());
                                    operator.refeshRealm();
                                    operator.closeRealm();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                        }
                    }
                }.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        operator.closeRealm();

    }

    /**
     * Asks the server for the first ranking page of this poem with the user's token and shows
     * RankingDialog on success; a progress dialog stays up until a callback closes it.
     */
    private void showRanking() {
        ProgressUtil.showProgress(getActivity(),"古诗词诵读","加载中");
        Map<String,String> map = new HashMap<>();
        map.put("pid",pid);
        map.put("pageNo","1");
        map.put("token",getToken());
        APIUtils.createSubscribe(NetUtil.ORDER_SCORE_STUDYINFO, map, new Subscriber<OutMsg<List<Map<String,Object>>>>() {

            @Override
            public void onCompleted() {
                LogUtils.w(TAG,"服务器连接异常");
                ProgressUtil.closeProgress();
                Toast.makeText(getContext(),"服务器连接异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                // Network failure closes the progress and shows a toast only while the fragment is
                // still attached.
                ProgressUtil.closeProgress();
                if (getActivity()!=null)
                    Toast.makeText(getActivity(),"网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(OutMsg<List<Map<String,Object>>> outMsg) {
                ProgressUtil.closeProgress();
                // An empty message marks success; the caller's own rank, if the server returned
                // one, is looked up in the metadata under the token.
                if (TextUtils.isEmpty(outMsg.getMessage())){
                    List<Map<String,Object>> list = outMsg.getResult();
                    RankingDialog dlg = new RankingDialog();
                    dlg.setPid(pid);
                    dlg.setUserName(getUserName());
                    dlg.setData(list);
                    Map<String,Object> metaData = outMsg.getMetaData();
                    Map<String,Object> myData = ((Map<String,Object>)metaData.get(getToken()));
                    if (myData!=null)
                        dlg.setMyrank(myData);
                    dlg.show(getActivity().getFragmentManager(),"RankingDialog");
                }else
                    Toast.makeText(getContext(),outMsg.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Chooses the definition or introduction text by the tapped view's id; when the chosen text is
     * null a toast names the missing part, otherwise DefinitionDialog shows it.
     */
    public void showDefiniton(View v) {
        int id = v.getId();
        String defined = null;
        String title = null;
        if (R.id.sinology_define == id) {
            defined = defineViewContent;
            title = "释义";
        } else if (R.id.sinology_introduce == id) {
            defined = introduceViewContent;
            title = "简介";
        }
        if (defined == null)
            Toast.makeText(getActivity(), "此首诗没有" + title, Toast.LENGTH_SHORT).show();
        else {
            DefinitionDialog dialog = DefinitionDialog.newInstance(title, defined);
            dialog.show(getActivity().getFragmentManager(), null);
        }

    }

    /**
     * Hides all four panels and clears historyShow, then reveals the one for mode; a mode with no
     * case leaves every panel hidden.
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
     * Single click handler for every control; the order inside each case matters because playback
     * and recording state are shared.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.record_btn_record:
                    uploadRecord();
                    break;
                case R.id.play_btn_record:
                    // A new recording leaves the history or shared view; a task recording stays one.
                    if (studyMode != TASK_MODE_CURRENT) studyMode = EXERCISE_MODE;
                    // The marks are cleared and playback stopped before the recording panel
                    // appears, so the old score is not shown over the new take.
                    resetPoemAdapter();
                    stopPlayAll();
                    showLayout(TASK_MODE_CURRENT);
                    startRecord();
                    break;
                case R.id.play_btn_play:
                    playValid();
                    break;
                case R.id.play_btn_stop:
                    pause();
                    break;
                // Only adds a favourite; when the poem is already a favourite a toast is shown
                // instead of removing it.
                case R.id.play_fav:
                    if (!isFavorite())
                        setFav(!isFavorite());
                    else{
                        Toast.makeText(getContext(), R.string.collection_state_toast_content,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.play_order:
                    showRanking();
                    break;
                // Playback stops before switching poems so the released player is not left
                // sounding for the old poem.
                case R.id.play_btn_next:
                    stopPlayAll();
                    gotoRecord(1);
                    break;
                case R.id.play_btn_pre:
                    stopPlayAll();
                    gotoRecord(-1);
                    break;
                case R.id.comp_play:
                    playMy();
                    break;
                case R.id.comp_stop:
                    stopPlayMy();
                    break;
                // Returns to the play panel and stops the user's recording if it is playing.
                case R.id.comp_replay:
                    showLayout(EXERCISE_MODE);
                    stopPlayMy();
                    break;
                case R.id.comp_retest:
                    uploadRecord();
                    break;
                // Cancel stops and discards the take before the play panel comes back; replay
                // discards it and starts a new one.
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
                case R.id.history_hide:
                    showLayout(EXERCISE_MODE);
                    break;
                case R.id.history_play:
                    playHistory();
                    break;
                case R.id.history_stop:
                    stopPlayMy();
                    break;
                case R.id.comp_share:
                case R.id.play_share:
                    // Shares with a score of "0" when none is saved; account.getUser() here
                    // expects a signed-in account.
                    String score = getScore();
                    if (score == null)
                        score = "0";
                    if (account==null) account = getSinologyAccount();

                   WebChatUtil webChatUtil = new WebChatUtil(getActivity());
                    webChatUtil.setPid(pid);
                    webChatUtil.setScore(score);
                    webChatUtil.setVoicePath(wavFilePath);
                    webChatUtil.setUsername(account.getUser());
                    webChatUtil.shareWebChat();
                    // After sharing, the mode becomes FENXIANGOVER and is passed with pid to the
                    // host activity of the matching type.
                    studyMode=FENXIANGOVER;
                    if (isRead){
                        RecordActivity recordActivity = (RecordActivity) getActivity();
                        recordActivity.setPid(pid);
                        recordActivity.setStudyMode(studyMode);
                        Log.i("精读********",isRead+pid);
                    }else {
                        RecordReadActivity recordReadActivity = (RecordReadActivity) getActivity();
                        recordReadActivity.setPid(pid);
                        recordReadActivity.setStudyMode(studyMode);
                        Log.i("练习********",isRead+pid);
                    }
                    break;
            }
        }
    };
    private TextView mCompRetest;
    /**
     * Runs on the thread that created the fragment and receives playHistory's download outcome:
     * ret 0 plays the saved file, any other value shows an alert, and the progress dialog is
     * closed in both cases.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ret = msg.getData().getInt("ret");

            closeProgress();
            if (ret == 0)
                playMy();
            else
                new AlertDialog.Builder(getActivity())
                        .setTitle("获取音频失败")
                        .setMessage("获取音频失败请重试！")
                        .setPositiveButton("确定", null).show();
        }
    };

    /**
     * Sets the favourite icon for the requested state, then toggles the row: creates a Favorite
     * when none exists or deletes the first match, inside one transaction, and finally sends the
     * pid to the server.
     */
    private void setFav(boolean fav) {
        if (sinology == null) return;
        Drawable drawable;
        if (fav) {
            drawable = getResources().getDrawable(R.drawable.fav_ed);
            mPlayFav.setTextColor(getResources().getColor(R.color.orange));
        } else {
            drawable = getResources().getDrawable(R.drawable.fav);
            mPlayFav.setTextColor(getResources().getColor(R.color.txt_gray));
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mPlayFav.setCompoundDrawables(null, drawable, null, null);
        DataOperator operator = new DataOperator(getActivity(), getUserName());
        RealmResults<Favorite> r = operator.queryDataAll(operator.getRealm().where(Favorite.class).equalTo("id", pid));

        operator.getRealm().beginTransaction();
        if (r.size() == 0) {
            JSONObject jo = new JSONObject();
            try {
                Favorite favorite = new Favorite();
                favorite.setId(pid);
                favorite.setDoFlag(false);
                favorite.setName(sinology.getName());
                // copyToRealmOrUpdate writes the new row by its id, so a row with the same id is
                // overwritten.
                operator.getRealm().copyToRealmOrUpdate(favorite);
            } catch (Exception e) {
                e.getMessage();
                LogUtils.e(TAG,e.getMessage());
            }
        } else {
            r.remove(0);
        }
        operator.getRealm().commitTransaction();
        operator.getRealm().close();
        upFavorite(getToken(), sinology.getPid());
    }

    /**
     * Sends {t, pid} framed between zero bytes on a worker thread; the reply's ret and msg are
     * read but nothing on screen changes.
     */
    private void upFavorite(String token, String pid) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("t", token);
            jo.put("pid", pid);
            byte[] array = jo.toString().getBytes();
            final byte[] buf = new byte[array.length + 2];
            System.arraycopy(array, 0, buf, 1, array.length);
            buf[buf.length - 1] = 0;
            new Thread() {
                @Override
                public void run() {
                    NetUtil netUtil = new NetUtil(getActivity());
                    byte[] data = netUtil.favorite(buf);
                    if (data != null) {
                        String result = new String(data);
                        try {
                            JSONObject jo = new JSONObject(result);
                            int ret = jo.getInt("ret");
                            String msg = jo.getString("msg");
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
     * Sends the account's new task index as "i" and sub-index as "si" in the same zero-framed form
     * on a worker thread.
     */
    private void upTaskInfo(String token, int taskIndex, int taskSubIndex) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("t", token);
            jo.put("i", taskIndex);
            jo.put("si", taskSubIndex);
            byte[] array = jo.toString().getBytes();
            final byte[] buf = new byte[array.length + 2];
            System.arraycopy(array, 0, buf, 1, array.length);
            buf[buf.length - 1] = 0;
            new Thread() {
                @Override
                public void run() {
                    NetUtil netUtil = new NetUtil(getActivity());
                    byte[] data = netUtil.setTaskInfo(buf);
                    if (data != null) {
                        String result = new String(data);
                        try {
                            JSONObject jo = new JSONObject(result);
                            int ret = jo.getInt("ret");
                            String msg = jo.getString("msg");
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
     * Finds the current poem's position in the list, skipping rows no longer valid, and falls back
     * to 0 when pid is not found. Then it moves one step in the direction of dir and reloads the
     * adapter and downloads.
     */
    private void gotoRecord(final int dir) {
        int index = 0;
        for (int i=0;i<list.size();i++){
                Sinology s=list.get(i);
                if (s.isValid()){
                    if (s.getPid().equals(pid)){
                        index = i;
                        break;
                    }
            }
        }

        // Moving forward from the last entry only shows a toast: in a list of 3 at index 2 nothing
        // changes, while at index 1 the poem at index 2 is loaded.
        if (dir > 0) {
            if (index >= list.size() - 1) {
                Toast.makeText(getActivity(), "没有古诗了!", Toast.LENGTH_LONG).show();
            } else {
                resultFlag = false;
                Sinology s=list.get(index + 1);
                if (!s.isValid()) return;
                pid = s.getPid();
                Log.i("传递古来的isread********", "" + isRead);
                if (isRead) {
                    RecordActivity recordActivity = (RecordActivity) getActivity();
                    recordActivity.setPid(pid);
                    recordActivity.changeBackgroud();
                    Log.i("精读********",isRead+pid);
                }else {
                    RecordReadActivity recordReadActivity = (RecordReadActivity) getActivity();
                    recordReadActivity.setPid(pid);
                    recordReadActivity.changeBackgroud();
                    Log.i("练习********",isRead+pid);
                }

                // Only init and the downloads are rerun; the panel chosen by initLayout stays as
                // it was.
                init();
                initRecPath();
            }
        } else {

            // Moving back from index 0 only shows a toast.
            if (index <= 0) {
                Toast.makeText(getActivity(), "没有古诗了!", Toast.LENGTH_LONG).show();
            } else {
                resultFlag = false;
                Sinology s=list.get(index - 1);
                if (!s.isValid()) return;
                pid = s.getPid();
                if (isRead) {
                    RecordActivity recordActivity = (RecordActivity) getActivity();
                    recordActivity.setPid(pid);
                    recordActivity.changeBackgroud();
                }else {
                    RecordReadActivity recordReadActivity = (RecordReadActivity) getActivity();
                    recordReadActivity.setPid(pid);
                    recordReadActivity.changeBackgroud();
                }

                init();
                initRecPath();
            }
        }
    }

    /**
     * Cancelable spinner shown while playHistory downloads the recording; closeProgress removes it
     * when the handler gets the outcome.
     */
    void showProgress() {
        progress = new ProgressDialog(getActivity());
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("古诗词诵读");
        progress.setMessage("正在下载音频，请稍候……");
        progress.setIndeterminate(false);
        progress.setCancelable(true);
        progress.setProgress(10000);
        progress.show();
    }

    void closeProgress() {
        if (progress != null && progress.isShowing())
            progress.cancel();
    }

    /**
     * Plays the user's recording from wavFilePath when the file exists; otherwise downloads it
     * with {t, u, pid}, writes it to that path and lets the handler play it. Without an account
     * nothing happens.
     */
    private void playHistory() {
        final File f = new File(wavFilePath);

        if (f.exists()) {
            playMy();

        } else {
            try {
                if (account == null)
                    account = getSinologyAccount();
                if (account == null) return;
                JSONObject jObj = new JSONObject();
                jObj.put("t", account.getToken());
                jObj.put("u", account.getUser());
                jObj.put("pid", pid);
                Log.d("---->playHistory=", "t=" + account.getToken() + "u=" + account.getUser() + "pid=" + pid);


                byte[] array = jObj.toString().getBytes();
                final byte[] buf = new byte[array.length + 2];
                System.arraycopy(array, 0, buf, 1, array.length);
                buf[buf.length - 1] = 0;
                new Thread() {
                    @Override
                    public void run() {
                        NetUtil netUtil = new NetUtil(getActivity());
                        try {
                            byte[] data = netUtil.getWav(buf);
                            // ret stays -1 when the server returns nothing or the header cannot be
                            // parsed, and the handler then shows the failure alert.
                            int ret = -1;
                            if (data != null) {
                                String result = null;
                                int i = 0;
                                int len = 0;
                                // the JSON header ends at the first zero byte, the audio follows it
                                while (i < data.length) {
                                    if (data[i++] == 0) {
                                        len = i;
                                        break;
                                    }
                                }
                                byte[] data1 = data;
                                // The header copy keeps the terminating zero; with 12 header
                                // bytes, a zero and 1000 audio bytes, len is 13 and bytes 13 to
                                // 1012 are written as audio. Without a zero byte len stays 0 and
                                // the whole reply is parsed and, if ret is 0, written.
                                if (len > 0) {
                                    data1 = new byte[len];
                                    for (i = 0; i < len; i++)
                                        data1[i] = data[i];
                                }
                                result = new String(data1);

                                try {
                                    JSONObject jo = new JSONObject(result);
                                    ret = jo.getInt("ret");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    netUtil.close();
                                }

                                if (ret == 0) {
                                    try {
                                        FileOutputStream fos = new FileOutputStream(f);
                                        fos.write(data, len, data.length - len);

                                        fos.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        netUtil.close();
                                    }
                                }
                            }
                            // The outcome is sent through the handler because the dialog and the
                            // player must be handled on the main thread, not on this worker.
                            Message msg = new Message();
                            Bundle data2 = new Bundle();
                            data2.putInt("ret", ret);
                            msg.setData(data2);
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            netUtil.close();
                        }
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The spinner is shown after the worker starts; the handler closes it when the outcome
            // arrives.
            showProgress();
        }
    }

    /**
     * Creates the standard-audio folder if needed and queues one mp3 download per record id with
     * this fragment as listener.
     */
    private void downloadStandard(String... objectIds) {
        String savaPath = getActivity().getFilesDir() + File.separator + standRecordSaveName + File.separator;
        File file = new File(savaPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (String id : objectIds) {
            DownloadUtil.get().downloadMp3(savaPath, id, this);
        }
    }

    /**
     * Pauses only a player that is sounding, but always restores the play button so the panel
     * matches the stopped state.
     */
    private void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            playing = false;
            mMediaPlayer.pause();
        }
        mPlayPlay.setVisibility(View.VISIBLE);
        mPlayStop.setVisibility(View.GONE);
    }

    /**
     * Resumes the existing queue when one is loaded; otherwise builds a queue of players for each
     * record whose mp3 exists, skipping missing files, and starts the head. Returns without
     * playing when no file exists.
     */
    private void playValid() {
        if (poem == null) return;
        if (mPlayQueue != null && mPlayQueue.size() > 0) {
            if (!playing) {
                mMediaPlayer.start();
                playing = true;
            }
            mPlayPlay.setVisibility(View.GONE);
            mPlayStop.setVisibility(View.VISIBLE);
            return;
        }

        // Only the head is prepared here; each later player is prepared by the completion listener
        // just before it starts.
        mPlayQueue = new ArrayBlockingQueue<>(poem.getRs().size());
        String path = getContext().getFilesDir().getAbsolutePath() + File.separator + standRecordSaveName + File.separator;
        String formatPath = path + "%s.mp3";
        try {
            for (int i = 0; i < poem.getRs().size(); i++) {
                String fp = String.format(formatPath, poem.getRs().get(i).getId());
                File file = new File(fp);
                if (file.exists()) {
                    Log.i("record Path", fp);
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(fp);
                    mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                    mPlayQueue.offer(mMediaPlayer);
                }

            }
            // mMediaPlayer held the last player created in the loop, so it is reset to the queue
            // head before starting.
            mMediaPlayer = mPlayQueue.peek();
            if (mMediaPlayer == null) return;
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            playing = true;
            mPlayPlay.setVisibility(View.GONE);
            mPlayStop.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void playAll() {
        playStandrdRec();
    }

    /**
     * Prepares every reading up front and links them with setNextMediaPlayer so playback moves
     * from one record to the next without a gap; the queue receives the second player onward.
     */
    private void playStandrdRec() {
        mPlayQueue = new ArrayBlockingQueue<>(poem.getRs().size());
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String path = getContext().getFilesDir().getAbsolutePath() + File.separator + standRecordSaveName + File.separator;
            mMediaPlayer.setDataSource(path + poem.getRs().get(0).getId() + ".mp3");
            mMediaPlayer.prepare();
            mCurrentPlayer = mMediaPlayer;
            mCurrentPlayer.setOnCompletionListener(mOnCompletionListener);
            for (int i = 1; i < poem.getRs().size(); i++) {
                mNextPlayer = new MediaPlayer();
                mNextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mNextPlayer.setDataSource(path + poem.getRs().get(i).getId() + ".mp3");
                mNextPlayer.prepare();
                mNextPlayer.setOnCompletionListener(mOnCompletionListener);
                mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
                mCurrentPlayer = mNextPlayer;
                mPlayQueue.offer(mCurrentPlayer);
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
     * On completion stops and releases the current player, drops it from the queue and prepares
     * and starts the new head; when the queue is empty the play button returns.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            playing = false;
            mPlayQueue.poll();
            mMediaPlayer = mPlayQueue.peek();
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    playing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    playing = false;
                }
            }

            if (mMediaPlayer == null) {
                mPlayPlay.setVisibility(View.VISIBLE);
                mPlayStop.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Plays the user's own recording from wavFilePath and ignores the call while anything is
     * playing. In the score panel it also drives the seek bar; any failure ends in stopPlay.
     */
    protected void playMy() {
        try {
            if (playing)
                return;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(getActivity(), Uri.parse(wavFilePath));

            mMediaPlayer.prepare();
            // When the recording finishes, stopPlayMy releases the player and restores the panel's
            // play button.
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
                mHandler = new Handler();
                // Updates the seek bar with the current position every 20 ms and stops
                // rescheduling itself once playing is false.
                update = new Runnable() {
                    @Override
                    public void run() {
                        if (!playing)
                            return;
                        mCompSeek.setProgress(mMediaPlayer.getCurrentPosition());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            mCompSeek.setProgressBackgroundTintList(ColorStateList.valueOf(0xef6010));
                        mHandler.postDelayed(update, 20);
                    }
                };
                mHandler.postDelayed(update, 20);
                // The seek bar's maximum is the duration in milliseconds so the position values
                // fit its range.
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
     * Stops the player only when it is playing but releases it in both cases, so mMediaPlayer must
     * be replaced before the next use.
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
     * Also clears the queue, so the next play tap rebuilds it from the mp3 files.
     */
    protected void stopPlayAll() {
        stopPlay();
        mPlayPlay.setVisibility(View.VISIBLE);
        mPlayStop.setVisibility(View.GONE);
        if (mPlayQueue != null)
            mPlayQueue.clear();
    }

    /**
     * Resets whichever panel historyShow selects: the history buttons, or the score panel's
     * buttons and seek bar.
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
     * 动态获取权限
     */
    private void initPermission() {

        // Each permission not yet granted is collected and all of them are requested together
        // under request code 123; nothing is requested when all are granted.
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(), perm)) {
                toApplyList.add(perm);
            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), toApplyList.toArray(tmpList), 123);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runtime permission requests apply from Android 6.0 (API 23), so older versions skip
        // them.
        super.onCreate(savedInstanceState);
        //初始化权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            initPermission();
        }
    }

    /**
     * Without a signed-in account opens LoginActivity and finishes the host; otherwise starts a
     * RecordHelper on the surface with an orange one-pixel stroke, keyed by user and pid.
     */
    protected void startRecord() {
        if (account == null)
            account = getSinologyAccount();
        if (account == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            if (getActivity() != null)
                getActivity().finish();
        } else {
            resultFlag = false;
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStrokeWidth(1f);
            mRecordHelper = new RecordHelper(mSurface, paint, account.getUser(), pid);
            mRecordHelper.startRecord();
        }
    }

    /**
     * Both helpers do nothing before the first startRecord has created mRecordHelper.
     */
    protected void stopRecord() {
        if (mRecordHelper != null)
            mRecordHelper.stopRecord();
    }

    protected void clearRecord() {
        if (mRecordHelper != null)
            mRecordHelper.clearRecord();
    }

    /**
     * Applies an upload reply: marks misread characters, shows the score, saves it as History and,
     * for a task recording, advances the task. A null reply or one that cannot be parsed shows the
     * network-failure text.
     */
    public void setResult(String result) {
        if (getActivity() == null) return;
        if (result != null) {
            resultFlag = true;
            // Any non-null result switches the mode to FENXIANGOVER and pushes pid and mode to the
            // host activity before the result is parsed, even when ret is not 0; the mode it was
            // recorded in is kept for the task step below.
            int recordedMode = studyMode;
            studyMode = FENXIANGOVER;
            if (isRead){
                RecordActivity recordActivity = (RecordActivity) getActivity();
                recordActivity.setPid(pid);
                recordActivity.setStudyMode(studyMode);
                Log.i("精读********",isRead+pid);
            }else {
                RecordReadActivity recordReadActivity = (RecordReadActivity) getActivity();
                recordReadActivity.setPid(pid);
                recordReadActivity.setStudyMode(studyMode);
                Log.i("练习********",isRead+pid);
            }
            try {
                // The whole reply is parsed once; ret 0 means a score came back, any other value
                // leaves the score empty and shows the reply's message.
                JSONObject obj = new JSONObject(result);
                Log.e("CCC", obj.toString());
                int ret = obj.getInt("ret");

                if (ret == 0) {
                    // "w" holds one int per scored character and is turned into strings so the
                    // same "0" test as in initLayout marks the errors.
                    JSONArray wArray = obj.getJSONArray("w");
                    String[] resultString = new String[wArray.length()];
                    for (int i = 0; i < wArray.length(); i++) {
                        resultString[i] = wArray.getInt(i)+"";
                    }

                    // "p" is passed unchanged to the adapter as per-line values and turns that
                    // display on.
                    JSONArray pArray = obj.getJSONArray("p");
                    int[] resultYL = new int[pArray.length()];
                    for (int i = 0; i < pArray.length(); i++) {
                        resultYL[i] = pArray.getInt(i);
                    }


                    ArrayList<int[]> resultFlagResult = initResultFlag();

                    int errorWordCount = 0;
                    int wordIndex = 0;
                    // Same word walk as in initLayout: with flags [[0,0],[2,0]] and w [0,1,0] the
                    // result is [[1,0],[2,1]] with two errors.
                    for (int i = 0; i < resultFlagResult.size(); i++) {
                        int[] resultParagraph = resultFlagResult.get(i);
                        for (int j = 0; j < resultParagraph.length; j++) {

                            if (wordIndex == resultString.length) break;
                            if (resultParagraph[j] == 2) {
                                continue;
                            } else {
                                if (wordIndex == resultString.length) break;
                                if (resultString[wordIndex].equalsIgnoreCase("0")) {
                                    resultParagraph[j] = 1;
                                    errorWordCount++;
                                }
                                wordIndex++;
                                if (wordIndex == resultString.length) break;
                            }
                        }
                        if (wordIndex == resultString.length) break;
                    }

                    // Picks a message by error count and pops up the pass dialog for this poem.
                    getResultString(errorWordCount,pid);

                    poemRecAdapter.setResultFlag(resultFlagResult);
                    poemRecAdapter.setResultYL(resultYL, true);


                    recordList.setAdapter(poemRecAdapter);

                    // "sc" is the numeric score shown in the score panel and compared against the
                    // best score and the task threshold.
                    int score = obj.getInt("sc");
                    mCompScore.setText(String.valueOf(score));

                    Date d = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String date = sdf.format(d);

                    setBest(score);
                    // The raw reply is saved with the History row so initLayout can rebuild the
                    // marks later from its "w" array.
                    JSONObject jo = new JSONObject();
                    jo.put("id", pid);
                    jo.put("name", sinology.getName());
                    jo.put("date", date);
                    jo.put("score", String.valueOf(score));
                    jo.put("result", result);

                    DataOperator operator = new DataOperator(getActivity(), getUserName());
                    operator.saveOrUpdateFromJsonObject(History.class, jo);

                    // The task only advances for a recording made in task mode and only when the
                    // score is above 70; exactly 70 does not count.
                    if (recordedMode == TASK_MODE_CURRENT) {
                        if (score > 70) {
                            if (account == null)
                                account = getSinologyAccount();
                            if (account == null) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);

                                if (getActivity() != null)
                                    getActivity().finish();
                            } else {
                                operator.getRealm().beginTransaction();
                                // The sub-index wraps at the task's sub count: with a count of 3,
                                // sub-index 2 becomes 0 and the task index goes up by one, while
                                // sub-index 1 becomes 2.
                                if (account.getTaskSubCount() - 1 == account.getTaskSubIndex()) {
                                    account.setTaskSubIndex(0);

                                    account.setTaskIndex(account.getTaskIndex() + 1);

                                } else
                                    account.setTaskSubIndex(account.getTaskSubIndex() + 1);
                                operator.getRealm().commitTransaction();

                                upTaskInfo(account.getToken(), account.getTaskIndex(), account.getTaskSubIndex());
                            }
                        }
                    }

                    operator.closeRealm();
                } else {
                    mCompScore.setText("");
                }
                // optString gives an empty string when "msg" is absent; ret -1 then replaces it
                // with the server-error text.
                mCompScoreDesc.setText(obj.optString("msg"));

                if (ret == -1) {
                    mCompScoreDesc.setText("服务器连接异常");
                }

            } catch (JSONException e) {
                LogUtils.e(TAG,e.getMessage());
                mCompScore.setText("测试失败，请检查网络是否畅通！");
                mCompScoreDesc.setText("");
            }
        } else {
            mCompScore.setText("测试失败，请检查网络是否畅通！");
            mCompScoreDesc.setText("");
        }

    }

    /**
     * Rebuilds the message buckets in error-count order; a bucket's index must equal the count it
     * serves.
     */
    private void initResultString() {
        errInfo=new ArrayList<>();
        ArrayList<String> zeroError=new ArrayList<String>();
        zeroError.add("恭喜，您读得非常好，完全正确！");
        zeroError.add("您读得太好了，全对了！");
        errInfo.add(zeroError);
        ArrayList<String> oneError = new ArrayList<String>();
        oneError.add("恭喜您，您的朗读很准确，只错了1个哦!");
        oneError.add("您的朗读已经快接近完美了，加油！");
        oneError.add("再加把油，马上就全对了哦！");
        errInfo.add(oneError);
        ArrayList<String> twoError = new ArrayList<String>();
        twoError.add("您读得很不错，继续加油！");
        twoError.add("您的朗读只有2处错误，加油！");
        errInfo.add(twoError);
        ArrayList<String> threeError = new ArrayList<String>();
        threeError.add("您的朗读整体不错，请继续努力！");
        threeError.add("您的朗读有3处错误，期待下次能全对！");
        errInfo.add(threeError);
        ArrayList<String> fourError = new ArrayList<String>();
        fourError.add("有4处错误哦，还需加油哦！");
        fourError.add("您的朗读还有提高的空间哦!");
        errInfo.add(fourError);
        ArrayList<String> fiveError = new ArrayList<String>();
        fiveError.add("您的朗读错误偏多，还需要继续努力哦！");
        fiveError.add("您的朗读错误偏多，期待下次能更好哦");
        errInfo.add(fiveError);
    }

    /**
     * Uses the bucket matching errorCount and the last bucket for counts above 5.
     */
    private String getResultString(int errorCount) {
        ArrayList<String> errArray = null;
        if (errorCount <= 5) {
            errArray = errInfo.get(errorCount);
        } else {
            errArray = errInfo.get(errInfo.size() - 1);
        }
        int size = errArray.size();
        Random r = new Random(size);
        return errArray.get(r.nextInt(size));
    }

    /**
     * Shows the upload dialog, takes the wav path before stopping and clearing the take, then
     * starts UploadService and binds to it so the reply can come back through conn. mRecordHelper
     * must exist, that is startRecord must have run with an account.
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
                RecordFragment.this.uploadCancel();
            }
        });
        uploadDlg.show(getActivity().getFragmentManager(), "UploadDialog");
        wavFilePath = mRecordHelper.getWavPath();
        stopRecord();
        clearRecord();
        String objectIds = "";
        for (int i = 0; i < poem.getRs().size(); i++) {
            objectIds += poem.getRs().get(i).getId();
            objectIds += " ";
        }
        final String token = getToken();
        UploadService.start(getActivity(), pid, mRecordHelper.getWavPath(), token);
        Log.e("AAA", "pid =  " + pid + "  path =" + mRecordHelper.getWavPath() + "   token = " + token);

        if (getActivity() != null)
            getActivity().bindService(new Intent(getActivity(), UploadService.class), conn, Context.BIND_AUTO_CREATE);

        uploading = false;
    }

    /**
     * Registers the upload listener once the service is bound; both outcomes apply the reply, show
     * the score panel, unbind and dismiss the dialog.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBinded = true;
            mBinder = (UploadService.UploadBinder) service;
            mBinder.setUploadListener(new UploadService.UploadListener() {

                @Override
                public void onComplete(String result) {
                    // The reply is applied before the score panel appears; on success retesting is
                    // hidden.
                    setResult(result);
                    showLayout(TASK_MODE_DONE);
                    mCompRetest.setVisibility(View.GONE);
                    if (getActivity() != null && isBinded) {
                        getActivity().unbindService(conn);

                    }
                    if (uploadDlg != null)
                        uploadDlg.dismissAllowingStateLoss();
                    Log.d("上传", "onComplete: 上传完成 fragment" + (isRead ? "精读" : "练习"));
                }

                @Override
                public void onFaild(int errorCode, String result) {
                    // On failure the reply, possibly null, still goes through setResult, and
                    // retesting stays visible.
                    setResult(result);
                    if (uploadDlg != null)
                        uploadDlg.dismissAllowingStateLoss();
                    showLayout(TASK_MODE_DONE);
                    mCompRetest.setVisibility(View.VISIBLE);
                    if (getActivity() != null && isBinded)
                        getActivity().unbindService(conn);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }
    };

    /**
     * Lets the upload continue in the service, unbinds and closes the host activity; does nothing
     * before the service is connected.
     */
    protected void upLoadBg() {
        if (mBinder == null) return;
        mBinder.uploadBg();
        if (getActivity() != null && isBinded) {
            getActivity().unbindService(conn);
            getActivity().finish();
        }
        if (uploadDlg != null)
            uploadDlg.dismissAllowingStateLoss();
    }

    /**
     * Cancels the upload, unbinds and returns to the play panel; does nothing before the service
     * is connected.
     */
    protected void uploadCancel() {
        if (mBinder == null) return;
        mBinder.cancel();
        if (getActivity() != null && isBinded)
            getActivity().unbindService(conn);
        showLayout(EXERCISE_MODE);
        if (uploadDlg != null)
            uploadDlg.dismissAllowingStateLoss();
    }

    /**
     * Returns the first account whose state is 1 or more from the shared Realm, or null when
     * nobody is signed in.
     */
    public SinologyAccount getSinologyAccount() {
        DataOperator operator = new DataOperator(getActivity());
        SinologyAccount r = operator.queryDataFirst(
                operator.getRealm().where(SinologyAccount.class).greaterThanOrEqualTo("state", 1));
        operator.closeRealm();
        return r;
    }

    /**
     * The user name selects the per-user Realm for History, Favorite and PoemScore rows.
     */
    public String getUserName() {
        if (account == null)
            account = getSinologyAccount();
        return account != null ? account.getUser() : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops and releases the player only when playback is running.
        if (playing && mMediaPlayer != null)
            stopPlay();

    }

    /**
     * 获取随机鼓励类词语
     * @param errorCount 错误数量
     * @param pid 诗词id
     */
    private String getResultString(int errorCount, String pid) {
        // Counts above 5 fall into the last bucket before a message is picked.
        ArrayList<String> errArray = null;
        if (errorCount <= 5) {
            errArray = errInfo.get(errorCount);
        } else {
            errArray = errInfo.get(errInfo.size() - 1);
        }
        int size = errArray.size();
        Random r = new Random(size);
        Log.d("----->errcount=",errorCount+"   pid="+pid);
        popUpDailogResult(errorCount, pid);
        return errArray.get(r.nextInt(size));
    }

    /**
     * 弹出鼓励提示
     */
    private void popUpDailogResult(int errorCount, String pid) {
        // Chooses the dialog background by error count: 0 to 4 good, 5 to 9 pass, anything else
        // fail, so 3 gives good, 7 pass and 12 fail. The name list always begins with "rec_bg"
        // followed by the matching result name.
        int bgId;
        List<String> list=new ArrayList<>();
        list.add("rec_bg");
        if (errorCount<5&&errorCount>=0){
            bgId=R.drawable.bg_pg_good;
            list.add("rec_good");
        }else if (errorCount<10&&errorCount>=5){
            bgId=R.drawable.bg_pg_pass;
            list.add("rec_yes");

        }else {
            bgId=R.drawable.bg_pg_no;
            list.add("rec_no");
        }
        // The dialog is sized from the height of the poem area as currently laid out.
        int linerHeight=pageShowLiner.getHeight();
        builder = new PassGameDailog.Builder(getActivity());
        builder.setLinerHeight(linerHeight);
        builder.setBgId(bgId);
        builder.setRecLists(list);
        passGameDailog = builder.create("");
        passGameDailog.show();
        // The dialog closes itself after 5000 ms through QtimerTask.
        timer=new Timer();
        qtimerTask=new QtimerTask();
        timer.schedule(qtimerTask,5000);

    }


    @Override
    public void onDownloadSuccess(File file) {
        Log.e("onDownloadSuccess", file.getAbsolutePath());
    }

    @Override
    public void onDownloading(int progress) {
        Log.e("onDownloading", "progress = " + progress);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        Log.e("onDownloadFailed", e.toString());
    }

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the dialog work to the
     * main-thread handler.
     */
    class QtimerTask extends TimerTask {

        @Override
        public void run() {
            Message message=new Message();
            message.what=1;
            handlerClosse.sendMessage(message);
        }
    }
    /**
     * Message what 1 closes the pass dialog; other values are ignored.
     */
    Handler handlerClosse=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    closePassGameDailog();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismisses through the builder only while the dialog is showing, then cancels the timer.
     */
    private void closePassGameDailog() {

        if (passGameDailog!=null&&passGameDailog.isShowing()){
            builder.dismiss();
            closeTimer();
        }
    }


    /**
     * Cancels and nulls both the timer and its task so a later popup starts fresh.
     */
    private void closeTimer() {
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        if (qtimerTask!=null){
            qtimerTask.cancel();
            qtimerTask=null;
        }
    }

}
