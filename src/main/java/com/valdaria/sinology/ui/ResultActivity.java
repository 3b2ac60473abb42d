/*
 * Shows one user's recorded result for a poem: the nickname, score and like count passed in
 * through the start intent, the poem text in a list built by PoemRecAdapter, and buttons to like,
 * challenge, play and stop. onCreate reads the intent extras (onNewIntent re-reads them), then
 * init loads the Poem and Sinology rows for pid from Realm and builds the adapter. A like is
 * toggled in two stores: a Like row in the current user's Realm and the count on a RankingLike row
 * in the shared one, after which the change is sent to the server on a background thread. Playback
 * uses a cached wav at wavFilePath; if none exists, a worker thread downloads it and posts its ret
 * to handler, which calls doPlay, and stop releases the player and swaps the buttons back.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.Like;
import com.valdaria.sinology.model.Poem;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.model.Record;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.adapter.PoemRecAdapter;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.DataOperator;
import util.Utils;

public class ResultActivity extends BaseActivity {

    private ImageView mBack;//返回键
    private ImageView mShare;//分享
    private ImageView mChallenge;//挑战
    private ImageView mLike;//点赞
    private ImageButton mPlay;//播放
    private ImageButton mStop;//停止
    private TextView mUser;//用户昵称
    private TextView mScore;//打分
    private TextView mChallengeTxt;//挑战
    private TextView mLikeTxt;//点赞
    private LinearLayout mRecordLayout;//作品版
    private LinearLayout mCompLayout;//默写
    private SurfaceView mSurface;//录音
    private LinearLayout mPlayLayout;//播放
    private RecyclerView recordList;
    private PoemRecAdapter poemRecAdapter;
    /**
     * Key of the ranking entry; RankingLike rows in the shared store and Like rows in the user's
     * store are both looked up by this value.
     */
    private String sid;
    private String like;
    private String nickName;
    /**
     * Owner of the recording, read from the edtUser extra; it is compared with currentUser and
     * sent as the u field when downloading the wav.
     */
    private String user;
    private String score;
    private Poem poem;
    private Sinology sinology;
    private String pid;
    /**
     * Only read in init and never set to true in this class, so init always gives the adapter a
     * fresh set of zero flags.
     */
    private boolean resultFlag = false;
    private Realm realm;

    private ProgressDialog progress;
    private String currentUser;
    private LinearLayout mainLinerLayout;

    /**
     * Set in onCreate only when an account exists, so play relies on the login check there having
     * passed.
     */
    private String wavFilePath;
    /**
     * Receives the download result from play(). A ret of 0 means the wav was written to
     * wavFilePath and can be played from there. Nothing is shown or played once the user has left.
     */
    Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) return;
            Bundle bundle = msg.getData();
            int ret = bundle.getInt("ret");

            closeProgress();
            if (ret == 0) {
                doPlay();
            } else {
                new AlertDialog.Builder(ResultActivity.this).setTitle("获取音频失败").setMessage("获取音频失败请重试！").setPositiveButton("确定",null).show();
            }
        }
    };

    /**
     * All six values travel as string extras; onCreate and onNewIntent read them back under the
     * same keys, so a renamed key must change in all three places.
     */
    public static void start(Context context, String pid, String edtUser, String score, String like, String sid,
                             String nickName) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("edtUser", edtUser);
        intent.putExtra("score", score);
        intent.putExtra("like", like);
        intent.putExtra("sid",sid);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the following getIntent calls return the new extras; only the fields are
        // refreshed here, while the views, the adapter and wavFilePath keep what onCreate set up.
        setIntent(intent);
        pid = getIntent().getStringExtra("pid");
        user = getIntent().getStringExtra("edtUser");
        score = getIntent().getStringExtra("score");
        like = getIntent().getStringExtra("like");
        sid = getIntent().getStringExtra("sid");
        nickName = getIntent().getStringExtra("nickName");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        recordList=(RecyclerView) findViewById(R.id.result_poem_recycle);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);

        mBack = (ImageView) findViewById(R.id.result_nav_bak);
        mShare = (ImageView) findViewById(R.id.result_share);
        mChallenge = (ImageView) findViewById(R.id.challenge);
        mLike = (ImageView) findViewById(R.id.result_image_zan);
        mPlay = (ImageButton) findViewById(R.id.result_play);
        mStop = (ImageButton) findViewById(R.id.result_stop);
        mUser = (TextView) findViewById(R.id.result_user);
        mScore = (TextView) findViewById(R.id.result_score);
        mChallengeTxt = (TextView) findViewById(R.id.challenge_txt);
        mLikeTxt = (TextView) findViewById(R.id.result_txt_zan);
        mRecordLayout = (LinearLayout) findViewById(R.id.record_layout);
        mSurface = (SurfaceView) findViewById(R.id.record_surface);
        mPlayLayout = (LinearLayout) findViewById(R.id.play_layout);


        mBack.setOnClickListener(mOnClickListener);
        mShare.setOnClickListener(mOnClickListener);
        mChallenge.setOnClickListener(mOnClickListener);
        mLike.setOnClickListener(mOnClickListener);
        mChallengeTxt.setOnClickListener(mOnClickListener);
        mLikeTxt.setOnClickListener(mOnClickListener);
        mPlay.setOnClickListener(mOnClickListener);
        mStop.setOnClickListener(mOnClickListener);

        pid = getIntent().getStringExtra("pid");
        user = getIntent().getStringExtra("edtUser");
        score = getIntent().getStringExtra("score");
        like = getIntent().getStringExtra("like");
        sid = getIntent().getStringExtra("sid");
        nickName = getIntent().getStringExtra("nickName");

        mainLinerLayout=(LinearLayout) findViewById(R.id.result_main_liner);

        // The background is picked at random from RecordActivity.backList on each creation, using
        // the index Utils.getRandom(0,3) returns.
        mainLinerLayout.setBackgroundResource(RecordActivity.backList.get(Utils.getRandom(0,3)));

        // init runs before the account check below, so the poem lookups don't depend on a
        // logged-in user.
        init();

        mUser.setText(nickName);
        mScore.setText(score);
        mLikeTxt.setText(like);
        SinologyAccount account = DataOperator.getCurrentAccount(this);
        if (account != null) {
            currentUser = account.getUser();
            // The cache path is the like path of the viewer followed by the owner's name, so each
            // viewer keeps a separate copy of each owner's recording; the file is named after the
            // poem, giving OKUtil.getLikePath(currentUser) + user + "/" + pid + ".wav".
            String path = OKUtil.getLikePath(currentUser) + user + "/";
            OKUtil.makeDir(path);
            wavFilePath = path + pid + ".wav";
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // When viewers open their own result, liking and challenging are hidden so they can only
        // listen.
        if (user.equals(currentUser)) {
            mLike.setVisibility(View.INVISIBLE);
            mLikeTxt.setVisibility(View.INVISIBLE);
            mChallenge.setVisibility(View.INVISIBLE);
            mChallengeTxt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Finds the Poem by id and the Sinology by pid, then picks the record whose id equals the
     * Sinology's dynasty id. recodePosition is that record's index and authorPostion is the index
     * of the first space in its text; for a text such as "李白 静夜思" that gives 2, and indexOf gives
     * -1 when there is no space. Both stay 1 when no record matches. If either row is missing, a
     * toast is shown and no adapter is set, so the list stays empty.
     */
    private void init() {
        DataOperator dataOperator = new DataOperator(this);
        poem = dataOperator.queryDataFirst(dataOperator.getRealm().where(Poem.class).equalTo("id", pid));
        sinology = dataOperator.queryDataFirst(dataOperator.getRealm().where(Sinology.class).equalTo("pid", pid));
        int recodePosition = 1;
        int authorPostion = 1;
        if (poem != null && sinology != null) {
            for (int i = 0 ; i < poem.getRs().size() ;i++){
                if (poem.getRs().get(i).getId().equals(sinology.getDynasty_id())){
                    recodePosition = i;
                    authorPostion = poem.getRs().get(i).getTxt().indexOf(" ");
                    break;
                }
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.search_count_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        poemRecAdapter=new PoemRecAdapter(ResultActivity.this,poem.getRs(),recodePosition);
        poemRecAdapter.setAuthorPos(authorPostion);
        if (!resultFlag){
            poemRecAdapter.setResultFlag(initResultFlag());
        }
        recordList.setAdapter(poemRecAdapter);
        // The liked icon is shown only when a login exists and isLike finds both rows; otherwise
        // the layout's default icon stays.
        if (DataOperator.getCurrentAccount(this) != null && isLike()) {
            Drawable d = getResources().getDrawable(R.drawable.result_liked);
            mLike.setImageDrawable(d);
        }
        // The DataOperator is closed only after the adapter has been given poem.getRs().
        dataOperator.closeRealm();
    }

    /**
     * Returns true only when the shared store has a RankingLike for sid and the user's store has a
     * Like for the same sid; the user's store is not queried when the RankingLike is missing.
     */
    private boolean isLike() {
        boolean result;
        DataOperator dataOperator = new DataOperator(this);
        RankingLike rl = dataOperator.queryDataFirst(dataOperator.getRealm().where(RankingLike.class).equalTo("sid", sid));
        DataOperator operator2 = new DataOperator(this, getUserName());
        // Like rows live in the user's own store.
        Like like = rl == null ? null : operator2.queryDataFirst(operator2.getRealm().where(Like.class).equalTo("sid", sid));
        if (rl == null || like == null) {
            result = false;
        } else {
            result = true;
        }

        operator2.closeRealm();
        dataOperator.closeRealm();
        return result;
    }

    /**
     * Builds one int array per record, sized to that record's ps list, with every slot set to 0.
     * For three records with 4, 4 and 2 ps the result holds arrays of length 4, 4 and 2.
     */
    private ArrayList<int[]> initResultFlag() {
        ArrayList<int[]> resFlags = new ArrayList<>();
        for (int i = 0; i < poem.getRs().size() ; i++) {
            Record r = poem.getRs().get(i);
            int []flags=new int[r.getPs().size()];
            for (int j = 0; j < r.getPs().size(); j++){
                flags[j]=0;
            }
            resFlags.add(flags);
        }
        return resFlags;
    }

    /**
     * Reads the History row in the user's store whose id equals the Sinology's pid and returns its
     * score, or null when there is no Sinology or no such row.
     */
    private String getScore() {
        if (sinology == null) {
            return null;
        }
        String result = null;
        DataOperator dataOperator = new DataOperator(this, getUserName());
        History history = dataOperator.queryDataFirst(dataOperator.getRealm().where(History.class).equalTo("id", sinology.getPid()));

        if (history != null) {
            result = history.getScore();
        }
        dataOperator.closeRealm();
        return result;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.result_nav_bak:
                    finish();
                    break;
                case R.id.result_share:
                    share();
                    break;
                case R.id.challenge:
                // Playback is stopped before leaving; isRead(pid) decides whether RecordActivity
                // or RecordReadActivity is opened, and the same flag is passed on to it.
                case R.id.challenge_txt:
                    stop();
                    boolean isReadDown = ((GscsdApplication) getApplication()).isRead(pid);
                    if (isReadDown) {
                        RecordActivity.start(ResultActivity.this, pid, RecordActivity.EXERCISE_MODE , isReadDown);
                    } else {
                        RecordReadActivity.start(ResultActivity.this, pid, RecordReadActivity.EXERCISE_MODE, isReadDown);
                    }
                    break;
                case R.id.result_image_zan:
                case R.id.result_txt_zan:
                    like();
                    break;
                case R.id.result_play:
                    play();
                    break;
                case R.id.result_stop:
                    stop();
                    break;
                default:
                    break;
            }
        }
    };

    // 上传点赞
    private void upLike(String token, String sid, String user) {
        try {
            JSONObject json = new JSONObject();
            json.put("t", token);
            json.put("id", sid);
            json.put("u", user);
            byte[] from = json.toString().getBytes();
            final byte[] buff = new byte[from.length + 2];
            System.arraycopy(from, 0, buff, 1, from.length);
            buff[from.length + 1] = 0;
            new Thread() {
                @Override
                public void run() {
                    NetUtil util = new NetUtil(ResultActivity.this);
                    byte[] bytes = util.like(buff);
                    if (bytes != null) {
                        String resp = new String(bytes);
                        Log.e("---->RESULT", resp);
                        try {
                            JSONObject o = new JSONObject(resp);
                            int ret = o.getInt("ret");
                            String msg = o.getString("msg");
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
     * Toggles the like only when a RankingLike for sid exists: an existing Like is deleted and the
     * count drops by 1, otherwise a Like keyed by sid is created and the count rises by 1. For a
     * count of 5 that is not yet liked, the result is a Like row, a count of 6 and the liked icon.
     * With no RankingLike nothing is stored and the icon is set to the unliked one.
     */
    private void like() {
        Drawable d = getResources().getDrawable(R.drawable.result_zan);
        DataOperator operator = new DataOperator(this);
        RankingLike rl = operator.queryDataFirst(operator.getRealm().where(RankingLike.class).equalTo("sid", sid));

        if (rl != null) {
            DataOperator dataOperator = new DataOperator(this, getUserName());
            Like like = dataOperator.queryDataFirst(dataOperator.getRealm().where(Like.class).equalTo("sid", sid));
            // The Like is created or deleted in the user's store, the count changes in the shared
            // one; both transactions are open together and commit one after the other.
            operator.getRealm().beginTransaction();
            dataOperator.getRealm().beginTransaction();
            int val = 1;
            if (like != null) {
                like.deleteFromRealm();
                val = -1;
            } else {
                dataOperator.getRealm().createObject(Like.class, sid);
                d = getResources().getDrawable(R.drawable.result_liked);
            }
            dataOperator.getRealm().commitTransaction();
            dataOperator.closeRealm();
            // The count is changed only after the user's store has committed, and the server is
            // told only after both commits.
            rl.setLike(rl.getLike() + val );
            operator.getRealm().commitTransaction();
            mLikeTxt.setText(String.valueOf(rl.getLike()));
            SinologyAccount account = getAccount();
            if (account != null) {
                upLike(account.getToken(), sid, account.getUser());
            }
        }
        operator.getRealm().close();
        mLike.setImageDrawable(d);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped on destroy only when something is playing.
        if (playing && mMediaPlayer != null) {
            stop();
        }
    }

    private void share() {
    }

    /**
     * Set to true in doPlay just before start and cleared in stop; stop uses it to decide whether
     * MediaPlayer.stop may be called, and the update loop ends once it is false.
     */
    private boolean playing;
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            if (mMediaPlayer == null) {
                playing = false;
                mPlay.setVisibility(View.VISIBLE);
                mStop.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A new dialog is created on each call; it can be cancelled, but the download keeps running
     * and handler still plays the audio when it arrives.
     */
    void showProgress() {
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("古诗词诵读");
        progress.setMessage("正在下载音频，请稍候……");
        progress.setIndeterminate(false);
        progress.setCancelable(true);//设置是否可以取消
        progress.setProgress(10000);
        progress.show();
    }

    void closeProgress() {
        if (progress.isShowing()) progress.cancel();
    }

    /**
     * A cached file is played at once; otherwise the request is built with the viewer's token, the
     * owner's name and the poem id, and the reply is handled through handler.
     */
    private void play() {
        File file = new File(wavFilePath);
        if (file.exists()) {
            // 本地播放
            doPlay();
        } else {
            // 下载音频
            try {
                SinologyAccount account = getAccount();
                // getAccount has already opened the login screen and finished this activity when
                // it returns null.
                if (account == null) {
                    return;
                }
                JSONObject req = new JSONObject();
                req.put("t", account.getToken());
                req.put("u", user);
                req.put("pid", pid);
                Log.e("下载->音频", user+"--"+pid);
                byte[] from = req.toString().getBytes();
                byte[] buff = new byte[from.length + 2];
                System.arraycopy(from, 0, buff, 1, from.length);
                buff[from.length + 1] = 0;
                new Thread() {
                    @Override
                    public void run() {
                        NetUtil util = new NetUtil(ResultActivity.this);
                        byte[] bytes = util.getWav(buff);
                        int ret = -1;
                        if (bytes != null) {
                            // 响应以 JSON 头开始，以 0 字节结束，之后是音频数据
                            int len = 0;
                            // The reply starts with a JSON header ended by a 0 byte, followed by
                            // the audio. len counts the header including that 0, so for the bytes
                            // '{','}',0,A,B len is 3, the header is parsed from the first 3 bytes
                            // and 2 audio bytes are written from offset 3. With no 0 byte len
                            // stays 0 and the whole reply is parsed as JSON.
                            for (int i = 0; i < bytes.length; i++) {
                                if (bytes[i] == 0) {
                                    len = i + 1;
                                    break;
                                }
                            }
                            byte[] tmp = bytes;
                            if (len > 0) {
                                tmp = new byte[len];
                                for (int i = 0; i < len; i++) {
                                    tmp[i] = bytes[i];
                                }
                            }
                            String resp = new String(tmp);
                            try {
                                JSONObject o = new JSONObject(resp);
                                ret = o.getInt("ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                util.close();
                            }
                            // The file is written only when the header has ret 0; ret stays -1 for
                            // a null reply or a header that won't parse, which makes handler show
                            // the failure dialog.
                            if (ret == 0) {
                                try {
                                    FileOutputStream os = new FileOutputStream(file);
                                    os.write(bytes, len, bytes.length - len);
                                    os.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    util.close();
                                }
                            }
                        }
                        util.close();

                        // The result goes to the main thread under the key "ret", which
                        // handleMessage reads.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("ret", ret);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called after the thread is started, but handler runs on the main thread and can only
            // take the message after play returns, so the dialog exists before closeProgress uses
            // it.
            showProgress();
        }
    }

    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    private Runnable update;

    /**
     * Creates a new player for each call, prepares it synchronously from the local file and routes
     * completion to stop. The update runnable only re-posts itself every 20 ms while playing is
     * true. If anything fails, the cached file is deleted so the next play downloads it again, and
     * stop resets the buttons.
     */
    protected void doPlay() {
        try {
            mPlay.setVisibility(View.GONE);
             mStop.setVisibility(View.VISIBLE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setDataSource(ResultActivity.this, Uri.parse(wavFilePath));
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });

            mHandler = new Handler();
            update = new Runnable() {
                @Override
                public void run() {
                    if (!playing) {
                        return;
                    }
                    mHandler.postDelayed(update, 20);
                }
            };
            mHandler.postDelayed(update, 20);
            // When playback is already running, the new player is not started.
            if (playing) return;
            playing = true;
            mMediaPlayer.start();
        } catch (Exception e) {
            File file = new File(wavFilePath);
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
            stop();
        }
    }

    /**
     * Returns the logged-in account, or null after starting LoginActivity and finishing this
     * activity, so every caller has to check for null.
     */
    public SinologyAccount getAccount() {
        SinologyAccount account = DataOperator.getCurrentAccount(this);
        if (account == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        return account;
    }

    /**
     * Depends on getAccount returning an account.
     */
    public String getUserName() {
        return getAccount().getUser();
    }

    /**
     * Can be called when nothing is playing: the buttons are reset in every case, MediaPlayer.stop
     * is called only while playing, and the player is released whenever one exists.
     */
    protected void stop() {
        mStop.setVisibility(View.GONE);
        mPlay.setVisibility(View.VISIBLE);
        if (mMediaPlayer != null) {
            if (playing) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        playing = false;
    }
}
