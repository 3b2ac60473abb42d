/*
 * Shows one shared poem comment with its author, time, like count and reply list, and lets the
 * user play its recording, like it, post a reply, or delete one of their own replies. The
 * PoemShare arrives as the "share" intent extra and is drawn by initData; loadData then fetches
 * the latest counts and replies and redraws. setLike and a successful reply also update that same
 * entity and call initData again, so the header is always drawn from it. Each app-server call
 * wraps an OkHttp callback in an Rx Observable that runs on the IO scheduler and is observed on
 * the main thread; the detail, like and reply calls report a non-success status through
 * onCompleted rather than onError. The token that loadData stores is reused by the like, download
 * and reply requests, so loadData has to run first, as it does in onCreate. Recordings are cached
 * in the directory prepared in onStart and played through a single MediaPlayer that isPlay tracks.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.PoemShare;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.model.Spam;
import com.valdaria.sinology.ui.adapter.CommentDetailRecAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.ButtonEffect;
import util.FileUtil;
import util.LogUtils;
import util.Utils;

/**
 * 分享正主评论展示
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = CommentDetailActivity.class.getName();

    /**
     * Holds the reply rows shown in the list. The delete and reply handlers change its data list
     * directly, so that list is the live copy of the replies on screen.
     */
    CommentDetailRecAdapter adapter;
    /**
     * start() creates a new player for each playback. stopPlay and onCompletion stop and release
     * it, and only onCompletion sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only between a start() call that reaches mediaPlayer.start() and the next stopPlay or
     * onCompletion. The play button toggles on this flag.
     */
    private boolean isPlay;

    /**
     * Built in onCreate on the main thread, so messages sent from OkHttp's worker thread by the
     * moderation check are handled on the thread where a Toast can be shown.
     */
    private Handler handler;


    //导航栏
    @BindView(R.id.nav_layout)
    LinearLayout nav;
    //播放音频按钮
    @BindView(R.id.fcd_topl_tv)
    TextView topltv;
    //展开回复按钮
    @BindView(R.id.fcd_pl_tv)
    TextView pltv;
    // 点赞按钮
    @BindView(R.id.fcd_like_tv)
    TextView liketv;
    //点赞图片资源
    @BindDrawable(R.drawable.yizan_wo)
    Drawable readLike;
    /**
     * Icon used when the like count is zero. readLike is used when the count is above zero.
     */
    @BindDrawable(R.drawable.dianzan_wo)
    Drawable grayLike;
    //点赞文字颜色
    @BindColor(R.color.orange)
    int txtOrange;
    @BindColor(R.color.txt_black)
    int txtBlack;
    //用户头像
    @BindView(R.id.fcd_head_iv)
    CircleImageView headImg;
    //用户名称
    @BindView(R.id.fcd_user_tv)
    TextView usertv;
    //正主回复内容
    @BindView(R.id.fcd_content_tv)
    TextView contentv;
    //发布时间
    @BindView(R.id.fcd_date_tv)
    TextView date;

    @BindView(R.id.fcd_reclerview)
    RecyclerView recyclerView;
    //回复列表数据
    private List<Map<String, String>> data;
    //正主评论实体
    PoemShare share;
    //本地音频文件位置
    private static String SHARE_PATH;
    /**
     * Session token copied from the account in loadData and sent by setLike, downVoice and the
     * reply request. It stays null until loadData has run.
     */
    String token;
    /**
     * Reply indicator that initData shows only while the adapter holds at least one reply.
     */
    @BindView(R.id.pl_xianshi)
    ImageView plxs_tv;

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start. play and downVoice build cache file paths from this value, so
        // playback depends on onStart having run.
        SHARE_PATH = getFilesDir() + File.separator + "sinology_share_record" + File.separator;

        File file = new File(SHARE_PATH);
        // Creates the cache directory, together with any missing parent directories, the first
        // time it is needed.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_comment_detail);
        // Consumes only MSG_SHEN_HE_FAILED. Returning false for any other code lets the Handler
        // fall through to its own handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_SHEN_HE_FAILED) {
                    Toast.makeText(CommentDetailActivity.this, "回复内容包含了违禁信息，\n请您修改后提交", Toast.LENGTH_LONG).show();
                    return true;
                }
                return false;
            }
        });
        // Binding has to happen before setBar and before any use of the annotated views, drawables
        // and colours further down.
        ButterKnife.bind(this);
        setBar(nav);
        isShowBack(true);
        isShowSearch(false);
        //reclerView列表绑定事件处理
        adapter = new CommentDetailRecAdapter();
        // A row click only matters to the author of that reply: it opens a delete/cancel popup,
        // and confirming sends a delete request for the row's id.
        adapter.setOnItemClickListener(new CommentDetailRecAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Map<String, String> data, int position) {
                final SinologyAccount account = getAccount(getApplicationContext());
                LogUtils.d(TAG, "用户账户:" + account.getUser());
                // 只有回复的作者才能删除
                if (account.getUser().equals(data.get("edtUser"))) {
                    // Reached only when the signed-in user name equals the row's edtUser value, so
                    // clicks on other users' replies do nothing. The popup is anchored to the
                    // clicked row view.
                    final PopupWindowUtils popupWindowUtils = new PopupWindowUtils(getApplicationContext());
                    popupWindowUtils.getPopupWindow(view, R.layout.pop_delete_dlg);
                    View deleteBtn = popupWindowUtils.findViewById(R.id.delete);
                    View cancelBtn = popupWindowUtils.findViewById(R.id.cancel);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request uses the account's own token rather than the
                            // token field, so it does not depend on loadData having stored one.
                            Map<String, String> params = new HashMap<>();
                            // 调用删除接口
                            params.put("token", account.getToken());
                            params.put("id", data.get("id"));
                            APIUtils.createSubscribe(NetUtil.POEM_SHARE_REPLY_DELETE, params, new Subscriber<OutMsg<List<Map<String, Object>>>>() {
                                @Override
                                public void onCompleted() {
                                    LogUtils.w(TAG, "服务器连接异常");
                                    Toast.makeText(getApplicationContext(), "服务器连接异常", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtils.w(TAG, "Exception{%s}", e.getMessage());
                                    Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNext(OutMsg<List<Map<String, Object>>> outMsg) {
                                    LogUtils.d(TAG, outMsg.toString());
                                    if (outMsg.isSuccess()) {
                                        // 成功
                                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                        // Removes the row by the position captured at click time.
                                        // notifyDataSetChanged then redraws the whole list, and
                                        // the rows after it move up by one.
                                        adapter.getData().remove(position);
                                        adapter.notifyDataSetChanged();
                                        // The popup closes only on success. After a failed delete
                                        // it stays open, so the user can confirm again or cancel.
                                        popupWindowUtils.dismiss();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                    ProgressUtil.closeProgress();
                                }
                            });
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindowUtils.dismiss();
                        }
                    });
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The launching intent has to carry a PoemShare under the "share" key. The header is drawn
        // from it straight away and redrawn once loadData gets an answer.
        share = (PoemShare) getIntent().getExtras().getSerializable("share");
        initData(share);
        loadData();
    }

    /**
     * Fetches the current reply count, like count and reply list for this share. It updates the
     * share entity and the adapter, then redraws through initData.
     */
    private void loadData() {

        token = getAccount(this).getToken();

        Observable.create(new Observable.OnSubscribe<OutMsg<Map<String, Object>>>() {
            @Override
            public void call(final Subscriber<? super OutMsg<Map<String, Object>>> subscriber) {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("id", share.getId());
                //最后一个参数callback用来处理返回参数
                APIUtils.toNetWork(params, NetUtil.POEM_SHAER_DETAIL, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException{

                        // Only status 200 is parsed. Any other status ends the stream with
                        // onCompleted, which the subscriber below reports as a server error.
                        if(response.code() == 200) {
                            String resp = response.body().string();
                            // The body is parsed against the raw OutMsg class, so Gson builds
                            // nested objects as maps and lists and every JSON number as a Double.
                            // That is why onNext casts to Double.
                            OutMsg<Map<String, Object>> outMsg = new Gson().fromJson(resp, OutMsg.class);
                            subscriber.onNext(outMsg);
                        }else{
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OutMsg<Map<String, Object>>>() {

                    // Called only for a non-200 status, because the success path emits onNext
                    // without completing.
                    @Override
                    public void onCompleted() {
                        LogUtils.w(TAG, "请求失败");
                        Toast.makeText(getBaseContext(), "服务器发生错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An IOException comes from onFailure and means the network failed.
                        // Anything else, such as a cast or null failure thrown inside onNext and
                        // routed here by Rx's safe subscriber wrapper, is only logged.
                        if (e instanceof IOException) {
                            LogUtils.e(TAG, "网络连接失败");
                            Toast.makeText(getBaseContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.e(TAG, "数据解析异常");
                        }
                    }

                    @Override
                    public void onNext(OutMsg<Map<String, Object>> outMsg) {
                        LogUtils.i(TAG, "%s", outMsg);
                        Map<String, Object> share = outMsg.getResult();
                        // Counts arrive as Doubles, so an rcount of 3.0 becomes 3. If the key is
                        // missing, the unboxing throws and the error ends up in onError.
                        int replyCount = ((Double) (outMsg.getMetaData().get("rcount"))).intValue();
                        int likeCount = ((Double) (outMsg.getMetaData().get("lcount"))).intValue();
                        boolean isLike = (boolean) (outMsg.getMetaData().get("isLike"));
                        CommentDetailActivity.this.share.setRcount(replyCount);
                        CommentDetailActivity.this.share.setLcount(likeCount);

                        // The reply list is replaced only when the server sent at least one reply.
                        // An empty or missing list leaves the adapter's current rows as they are.
                        List<Map<String, String>> linkedList = (List<Map<String, String>>) outMsg.getMetaData().get("replys");
                        if (linkedList != null && linkedList.size() > 0) {
                                data = linkedList;
                            adapter.setData(data);
                            adapter.notifyDataSetChanged();

                        }
                        // Redraws after the counts are updated, so the like text and the reply
                        // indicator show the fetched values.
                        initData(CommentDetailActivity.this.share);
                    }
                });

    }

    //数据绑定
    private void initData(PoemShare data) {
        // Draws the header from the given entity and sets the reply indicator and the like style.
        // It is called again after every change to share.
        contentv.setText(data.getContent());
        usertv.setText(data.getNickname());
        long cdate1;
        // cdate is rounded to a long, treated as epoch milliseconds, and formatted as yyyy-MM-dd
        // HH:mm:ss in the device's default time zone.
        cdate1 = Math.round(data.getCdate());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(cdate1);
        final String dateTime = formatter.format(d);
        date.setText(dateTime);
        // Without a picture URL the view keeps its current image. If a load fails, Picasso falls
        // back to touxiang_wo.
        if(!TextUtils.isEmpty(data.getUserPic())){
            Picasso.with(getApplicationContext()).load(data.getUserPic()).error(R.drawable.touxiang_wo).into(headImg);
        }

        // The indicator depends on what the adapter holds, not on the rcount value.
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            plxs_tv.setVisibility(View.VISIBLE);
        } else {
            plxs_tv.setVisibility(View.GONE);
        }

        //初始化点赞样式
        setLikeCompound(data.getLcount());

    }

    //设置点赞样式
    public void setLikeCompound(int favorite) {
        // The text always comes from share's lcount, while the colour and icon follow the favorite
        // argument. Every caller passes that same lcount, so 0 gives black text with grayLike and
        // 3 gives orange text with readLike.
        liketv.setText("" + share.getLcount());
        liketv.setTextColor(favorite > 0 ? txtOrange : txtBlack);
        //设置左侧图标
        readLike.setBounds(0, 0, readLike.getMinimumWidth(), readLike.getMinimumHeight());
        // Compound drawables are drawn only with explicit bounds, so both icons are sized to their
        // intrinsic minimum size before one is placed on the left.
        grayLike.setBounds(0, 0, grayLike.getMinimumWidth(), grayLike.getMinimumHeight());
        liketv.setCompoundDrawablePadding(Utils.dip2px(this, 2));
        liketv.setCompoundDrawables(favorite > 0 ? readLike : grayLike, null, null, null);
    }

    /**
     * ButterKnife routes clicks from the like, play, reply and back views here.
     */
    @OnClick({R.id.fcd_like_tv, R.id.fcd_topl_tv, R.id.fcd_pl_tv, R.id.nav_bak})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_bak:
                // Playback is stopped before finishing, so the player is released as the screen
                // closes.
                stopPlay();
                finish();
                break;
            case R.id.fcd_topl_tv:
                // The same button starts playback or stops it, depending on isPlay.
                if (isPlay) {
                    stopPlay();
                } else {
                    play(share);
                }
                break;
            case R.id.fcd_pl_tv:
                showPopWindow(v);
                break;
            case R.id.fcd_like_tv:
                setLike();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the button effect and, only while something is playing, stops and releases the player
     * and clears isPlay.
     */
    private void stopPlay() {
        // The effect is stopped unconditionally, before the isPlay check, because play() starts it
        // before any download has happened.
        ButtonEffect.stopFlick(topltv);
        if (!isPlay) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlay = false;
    }

    /**
     * Starts the play-button effect, then plays the cached copy of the share's recording or
     * downloads it first.
     */
    private void play(PoemShare psr) {
        ButtonEffect.startFlick(topltv);
        //检查要播放的音频文件是否存在
        if (TextUtils.isEmpty(psr.getVurl())) {
            // An empty vurl means there is no recording, so the effect started just above is
            // stopped again.
            Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
            ButtonEffect.stopFlick(topltv);
            return;
        }

        //检测本地是否已经获取到文件
        File file = new File(SHARE_PATH + File.separator + getFileName(psr.getVurl()));
        // A file already in the cache plays straight away. Otherwise downVoice fetches it, and its
        // onCompleted starts playback.
        if (file.exists()) {
            start(file.getPath());
        } else {
            downVoice(file, psr.getVurl());
        }
    }

    /**
     * Returns the part after the last separator once backslashes have been turned into forward
     * slashes. Input with no separator is returned whole.
     */
    public String getFileName(String pathandname) {
        // windows 中使用 \作为路径分割符
        // linux 使用/作为路径分割符
        // 为兼容window 我们需要形成一个完全统一的路径格式，改成 /则两种情况均可
        String path1 = pathandname.replace("\\", "/");
        // 取得 便于跨平台的 路径分割符
        String separator = File.separator;
        // 最后一个/出现的位置
        int start = path1.lastIndexOf(separator);
        // 当路径中出现/时，截取文件名，当没有路径分割符时，则认为文件名就是路径全名
        if (start >= 0) {
            // Example: "rec\\2\\a.mp3" becomes "rec/2/a.mp3". With "/" as the separator, the last
            // one sits at index 5, and "a.mp3" is returned.
            path1 = path1.substring(start + 1);
        }
        return path1;
    }

    /**
     * Stops any current playback, then builds a new MediaPlayer on the music stream, with this
     * activity as its completion listener.
     */
    private void start(String path) {
        if (isPlay) {
            stopPlay();
        }
        try {
            mediaPlayer = new MediaPlayer();
            // 设置为音乐播放模式
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置音频播放结束监听器
            mediaPlayer.setOnCompletionListener(this);
            // prepare() runs synchronously on the calling thread and throws IOException for a
            // missing or unreadable source. In that case isPlay stays false and a toast is shown.
            mediaPlayer.setDataSource(path); // 设置播放源
            mediaPlayer.prepare();// 预加载音频
            mediaPlayer.start();
            isPlay = true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "播放音频失败");
            Toast.makeText(this, "播放音频失败", Toast.LENGTH_SHORT).show();
        }
    }

    //下载本地音频文件
    private void downVoice(File file, String voicePath) {
        // Shows a blocking progress dialog while the recording is requested from the app server by
        // its vurl. The dialog is closed on every outcome below.
        ProgressUtil.showProgress(this, "古诗词诵读", "正在下载音频，请耐心等待……");
        Observable.create(new Observable.OnSubscribe<OutMsg<String>>() {
            @Override
            public void call(final Subscriber<? super OutMsg<String>> subscriber) {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("vurl", voicePath);
                APIUtils.toNetWork(params, NetUtil.POEM_SHAER_DOWNLOAD, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if(response.isSuccessful()){
                            String type = response.header("Content-Type");
                            // A JSON body means the server answered with a message instead of
                            // audio. Any other content type is treated as the audio bytes.
                            if(type.contains("json")){
                                String resp = response.body().string();
                                OutMsg<String> outMsg = new Gson().fromJson(resp, OutMsg.class);
                                subscriber.onNext(outMsg);
                            }else{
                                // The file is written on the IO thread before completion is
                                // signalled, so start() on the main thread reads a finished file.
                                FileUtil.write(file, response.body().byteStream());
                                subscriber.onCompleted();
                            }
                        }else{
                            // A non-success status is reported as an error, not as completion,
                            // unlike the other calls in this class.
                            subscriber.onError(new FileNotFoundException("未下载到音频文件"));
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OutMsg<String>>() {
                    @Override
                    public void onCompleted() {
                        // In this stream, completion is the success path: the downloaded file is
                        // played from the cache.
                        ProgressUtil.closeProgress();
                        start(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A download failure only closes the dialog, and no message is shown.
                        ProgressUtil.closeProgress();
                    }

                    @Override
                    public void onNext(OutMsg<String> outMsg) {
                        LogUtils.w(TAG, outMsg.toString());
                        // Reached when the server sent JSON in place of audio, which is reported
                        // to the user as a missing file.
                        ProgressUtil.closeProgress();
                        Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 点赞
     */
    private void setLike() {
        // Sends a like request for this share. The server returns the resulting count, and that
        // count replaces the local lcount before the header is redrawn.
        Observable.create(new Observable.OnSubscribe<OutMsg<Boolean>>() {
            @Override
            public void call(final Subscriber<? super OutMsg<Boolean>> subscriber) {

                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("psId", share.getId());

                APIUtils.toNetWork(params, NetUtil.POEM_SHAER_LIKE, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException{
                        // Any non-success status ends the stream with onCompleted, which the
                        // subscriber reports as a failed like.
                        if(response.isSuccessful()){
                            String resp = response.body().string();
                            OutMsg<Boolean> outMsg = new Gson().fromJson(resp, OutMsg.class);
                            subscriber.onNext(outMsg);
                        }else{
                            subscriber.onCompleted();
                        }
                    }

                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OutMsg<Boolean>>() {

                    @Override
                    public void onCompleted() {
                        LogUtils.w(TAG, "点赞失败");
                        showShortToast(CommentDetailActivity.this , "点赞失败");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, e.getMessage());
                        if (e instanceof IOException) {
                            showShortToast(CommentDetailActivity.this ,"网络连接异常，请检查网络");
                        } else {
                            LogUtils.e(TAG, "解析异常");
                        }
                    }

                    @Override
                    public void onNext(OutMsg<Boolean> outMsg) {
                        boolean data = outMsg.getResult();
                        // The new count comes back as a Double under the metaData key "like". A
                        // missing key throws on unboxing, and the error is routed to onError.
                        Double dou = (Double) outMsg.getMetaData().get("like");
                        share.setLcount(dou.intValue());
                        initData(share);
                    }
                });
    }

    /**
     * Message code the moderation callback sends to handler when the reply text is rejected.
     */
    private static final int MSG_SHEN_HE_FAILED = 1001;

    // 提交回复按钮事件处理
    private void showPopWindow(View v) {
        // Builds a bottom popup with a text field and a send button. Sending runs the moderation
        // check first, then posts the reply to the app server.
        View view = LayoutInflater.from(this).inflate(R.layout.edit_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view);

        final EditText txt = view.findViewById(R.id.replyTxt);

        // The focus and keyboard request waits 300 ms, so the popup is already shown and attached
        // when the EditText asks for input.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                //执行的代码
                txt.setEnabled(true);
                txt.setFocusable(true);
                txt.setFocusableInTouchMode(true);
                txt.requestFocus();
                InputMethodManager imm = (InputMethodManager) txt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txt, 0);
            }
        }, 300);


        View postReplyBtn = view.findViewById(R.id.replyBtn);
        postReplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed text is both validated and sent, so input made only of spaces counts as
                // empty.
                final String content = txt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showShortToast(CommentDetailActivity.this , "回复内容不能为空");
                    return;
                }
                // Length is counted in UTF-16 chars after trimming, so 140 common Chinese
                // characters pass and 141 are rejected.
                if (content.length() > 140) {
                    showShortToast(CommentDetailActivity.this , "回复内容不超过140个字");
                    return;
                }

                ProgressUtil.showProgress(CommentDetailActivity.this, "古诗词诵读", "提交中...");
                // 获取token
                String accessToken = "YOUR_BAIDU_ACCESS_TOKEN";
                // The reply text is first posted as a form field to an external text moderation
                // endpoint. Only text that passes is sent to the app server.
                String url = "https://aip.baidubce.com/rest/2.0/antispam/v2/spam?access_token=" + accessToken;
                OkHttpClient client = new OkHttpClient.Builder()
                        .build();
                RequestBody formBody = new FormBody.Builder()
                        .add("content", content)
                        .build();
                Request.Builder request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .post(formBody);
                // enqueue runs these callbacks on OkHttp's worker thread, so user feedback goes
                // through handler or through the Rx chain observed on the main thread.
                client.newCall(request.build()).enqueue(new Callback() {
                    // If the moderation request fails, the dialog is closed, the reply is not
                    // submitted and the popup stays open.
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // 提交回复文本审核异常!
                        ProgressUtil.closeProgress();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // 提交回复文本审核已返回
                        String respString = response.body().string();
                        // A result with a non-zero spam value blocks the reply. A missing result
                        // is treated as compliant and the reply goes ahead.
                        Spam spam = new Gson().fromJson(respString, Spam.class);
                        // 判断是否合规，0 为合规
                        if (spam.getResult() != null && spam.getResult().getSpam() != 0) {
                            // 通知主线程
                            ProgressUtil.closeProgress();
                            // A Toast cannot be shown from this worker thread, so the rejection is
                            // handed to the main-thread handler.
                            handler.sendEmptyMessage(MSG_SHEN_HE_FAILED);
                        } else {
                            // 提交评论
                            Observable.create(new Observable.OnSubscribe<OutMsg<Map<String, Object>>>() {
                                // Posts the share id and the checked content with the session
                                // token. The subscriber adds the returned reply to the list.
                                @Override
                                public void call(final Subscriber<? super OutMsg<Map<String, Object>>> subscriber) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("token", token);
                                    params.put("psId", share.getId());
                                    params.put("content", content);

                                    //最后一个参数callback用来处理返回参数
                                    APIUtils.toNetWork(params, NetUtil.POEM_SHAER_REPLY, new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                            subscriber.onError(e);
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                            // Any non-success status ends the stream with
                                            // onCompleted, which the subscriber reports as a
                                            // failed request.
                                            if (response.isSuccessful()) {
                                                String resp = response.body().string();
                                                Log.d("------->dd", resp);
                                                OutMsg<Map<String, Object>> outMsg = new Gson().fromJson(resp, OutMsg.class);

                                                subscriber.onNext(outMsg);
                                            } else {
                                                subscriber.onCompleted();
                                            }
                                        }
                                    });
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<OutMsg<Map<String, Object>>>() {

                                        // Called only for a non-success status, because the
                                        // success path emits onNext without completing.
                                        @Override
                                        public void onCompleted() {
                                            LogUtils.e(TAG, "请求失败");
                                            showShortToast(CommentDetailActivity.this , "请求失败");
                                            ProgressUtil.closeProgress();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogUtils.e(TAG, e.getMessage());
                                            if (e instanceof IOException) {
                                                LogUtils.e(TAG, "网络连接异常");
                                                showShortToast(CommentDetailActivity.this ,"网络连接异常,请检查网络");
                                            } else {
                                                LogUtils.e(TAG, "解析异常");
                                            }
                                            ProgressUtil.closeProgress();
                                        }

                                        @Override
                                        public void onNext(OutMsg<Map<String, Object>> outMsg) {
                                            // Builds a row with the same keys the adapter's
                                            // existing rows use, so the new reply can be drawn and
                                            // deleted like the others.
                                            Map<String, String> data = new HashMap<>();

                                            data.put("content", outMsg.getResult().get("content").toString());
                                            Object userName = outMsg.getMetaData().get("nickName");
                                            // The id and edtUser keys are filled only when
                                            // nickName is present. Without edtUser, the author
                                            // check in the row click handler never matches this
                                            // row.
                                            if (userName != null) {
                                                data.put("userName", userName.toString());
                                                data.put("id", outMsg.getResult().get("id").toString()); // id 回复主键
                                                data.put("edtUser", outMsg.getResult().get("user_name").toString());
                                            }

                                            // The reply count and list are updated locally, with
                                            // no reload of the detail from the server.
                                            share.setRcount(share.getRcount() + 1);
                                            adapter.getData().add(data);
                                            adapter.notifyDataSetChanged();
                                            initData(share);
                                            // 关闭Pop。
                                            popupWindow.dismiss();
                                            showShortToast(CommentDetailActivity.this , "回复成功");
                                            ProgressUtil.closeProgress();
                                        }
                                    });

                        }
                    }
                });
            }
        });
        // Full width and content height, anchored to the bottom of the window below.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //可获取焦点，点击外部时不取消显示
        popupWindow.setFocusable(true);
        // The popup can take focus, which lets the EditText receive keyboard input.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.anim_popup_bottombar);
        // The popup resizes with the soft keyboard, so the text field and send button stay above
        // it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }


    //音频播放完成
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called when the track ends. It releases the player, clears the reference and the flag,
        // and stops the button effect, so the next tap starts a fresh playback.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        isPlay = false;
        ButtonEffect.stopFlick(topltv);
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped after the superclass has started closing the activity, so audio does
        // not continue in the background.
        super.onBackPressed();
        stopPlay();
    }

}
