/*
 * Feeds a RecyclerView with poem share rows, optionally wrapped by one header view and one footer
 * view, each of which shifts row positions by one. Each row shows the author, text, like and
 * comment counts and a formatted creation time. Taps on like or comment open a detail screen, a
 * tap on the row goes to a registered listener, and the voice button plays the share's recording.
 * Recordings are cached by file name in a folder under the app's files directory. A missing file
 * is fetched on an IO thread, written to that folder, then played on the main thread, with
 * playback state kept per view holder.
 */
package com.valdaria.sinology.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.PoemShare;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.CommentDetailActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.ButtonEffect;
import util.DataOperator;
import util.FileUtil;
import util.LogUtils;

public class CommentRecAdapter extends RecyclerView.Adapter<CommentRecAdapter.ItemViewHolder> {
    /**
     * View type codes; TYPE_NORMAL is returned for every data row and also for every position when
     * neither a header nor a footer is set.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
    private static String TAG = CommentRecAdapter.class.getName();
    /**
     * Static, so each constructed adapter overwrites it with its own context's folder; every
     * holder builds recording paths from it.
     */
    private static String SHARE_PATH;
    /**
     * Stays null when no account is logged in, and is sent as is with each download request.
     */
    String token;
    /**
     * Set to 1 by setHeaderView and setFooterView and read only to locate the footer position.
     */
    private int headCount = 0;
    private int footerCount = 0;
    /**
     * Kept apart from mContext because the download progress dialog is shown on it.
     */
    private Activity activity;
    private Context mContext;
    /**
     * The list is held by reference, so changes the caller makes show up on the next bind.
     */
    private List<PoemShare> data = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;

    public CommentRecAdapter(Activity activity, Context context, List<PoemShare> dataList) {
        this.activity = activity;
        this.mContext = context;
        this.data = dataList;
        initFilePath();

        //获得token

        SinologyAccount account = DataOperator.getCurrentAccount(context);

        if (account != null) {

            token = account.getToken();
        }
    }

    /**
     * 初始化分享文件录音文件夹
     */
    private void initFilePath() {

        // The path ends with a separator so file names can be appended to it.
        SHARE_PATH = mContext.getFilesDir() + File.separator + "sinology_share_record" + File.separator;

        File file = new File(SHARE_PATH);

        if (!file.exists()) {

            file.mkdirs();
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header and footer are reused as given, so the holder constructor, which compares views
        // by identity, skips binding them.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ItemViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ItemViewHolder(mFooterView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_homepage_item, parent, false);
        return new ItemViewHolder(v);

    }

    @Override
    public int getItemViewType(int position) {

        if (mHeaderView == null && mFooterView == null) {

            return TYPE_NORMAL;
        }
        if (mHeaderView != null && position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }
        // The footer index relies on headCount and footerCount, which setHeaderView and
        // setFooterView set. With both views set and 3 rows, 1 + 3 - 1 + 1 = 4, the last of 5
        // positions.
        if (mFooterView != null && position == headCount + data.size() - 1 + footerCount) {
            //最后一个,应该加载Footer
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Header and footer rows have nothing to bind.
        if (getItemViewType(position) == TYPE_NORMAL) {
            //正常的item
            int truePisition = position;
            // With a header, adapter position 3 maps to data index 2.
            if (mHeaderView != null)
                truePisition = position - 1;
            final PoemShare share = data.get(truePisition);

            holder.userName.setText(share.getNickname());
            holder.contentTv.setText(share.getContent());
            // Counts are concatenated into strings so that setText(CharSequence) is called rather
            // than the int overload, which would treat the number as a resource id.
            holder.likeTv.setText("" + share.getLcount());
            holder.plTv.setText("" + share.getRcount());

            // Without a picture URL the default avatar is loaded directly; with one, that same
            // avatar is shown if loading fails.
            if (!TextUtils.isEmpty(share.getUserPic())) {
                Picasso.with(mContext)
                        .load(share.getUserPic())
                        .error(R.drawable.touxiang_wo)
                        .into(holder.head);
                LogUtils.i(TAG, "pic%s", share.getUserPic());
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.touxiang_wo)
                        .into(holder.head);
            }

            // The value is taken as epoch milliseconds, and the formatter below uses the device's
            // default time zone and locale.
            long d = Math.round(share.getCdate());
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(d);
            holder.time.setText(sdf1.format(date));
        } else if (getItemViewType(position) == TYPE_HEADER) {
            return;
        } else {
            return;
        }


    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        // Only one listener is kept. It is read at click time, so it may be set after rows are
        // bound.
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        //如果有Header和Footer======data.size()+2;
        //如果有Header或者Footer======data.size()+1;
        //如果没有Header和Footer======data.size()+0;
        if (mHeaderView == null && mFooterView == null) {
            return data.size();
        } else if (mHeaderView == null && mFooterView != null) {
            return data.size() + 1;
        } else if (mHeaderView != null && mFooterView == null) {
            return data.size() + 1;
        } else {
            return data.size() + 2;
        }
    }

    /**
     * Returns the live list, so edits made through it change what rows show.
     */
    public List<PoemShare> getData() {
        return data;
    }

    /**
     * Only swaps the reference; the RecyclerView redraws once the caller issues a notify call.
     */
    public void setData(List<PoemShare> data) {
        this.data = data;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Announced at position 0, which shifts every data row down by one.
        notifyItemInserted(0);
        headCount = 1;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // mFooterView is already set here, so getItemCount includes the footer and the inserted
        // index is the last one; with 3 rows and no header that is 3.
        notifyItemInserted(getItemCount() - 1);
        footerCount = 1;

    }

    public interface OnItemClickListener {

        void onClick(View view, PoemShare entity, int position);
    }

    /**
     * One holder per row view. Besides its views it owns a MediaPlayer and a playing flag, so
     * playback state follows the holder, not the data row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MediaPlayer.OnCompletionListener {


        @BindView(R.id.fh_head_iv)
        CircleImageView head;
        @BindView(R.id.fh_content_tv)
        TextView contentTv;
        @BindView(R.id.fh_voice_tv)
        TextView voiceTv;
        @BindView(R.id.fh_like_tv)
        TextView likeTv;
        @BindView(R.id.fh_pl_tv)
        TextView plTv;
        @BindView(R.id.fhi_username)
        TextView userName;
        @BindView(R.id.fhi_time)
        TextView time;

        /**
         * Created in start() and released by stopPlay() or onCompletion(); only onCompletion()
         * sets it back to null.
         */
        private MediaPlayer mediaPlayer;
        private boolean isPlay;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Header and footer views are not bound, and get no click wiring, so their view fields
            // stay null.
            if (itemView == mHeaderView) {
                return;
            }
            if (itemView == mFooterView) {
                return;
            }

            ButterKnife.bind(this, itemView);
            // The holder handles clicks on the whole row and on three of its child views, and
            // onClick dispatches them by view id.
            itemView.setOnClickListener(this);

            voiceTv.setOnClickListener(this);
            likeTv.setOnClickListener(this);
            plTv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Layout position counts the header, so one is subtracted to index data.
            int position = getLayoutPosition();
            if (mHeaderView != null) {
                position = getLayoutPosition() - 1;
            }

            switch (v.getId()) {
                case R.id.fh_like_tv:
                case R.id.fh_pl_tv:
                    // Playback stops before leaving for the detail screen, which receives the
                    // share as a Serializable extra under the key "share".
                    stopPlay();
                    PoemShare share = data.get(position);
                    LogUtils.d(TAG, "onclick{position=%s}", position);
                    Intent intent = new Intent(mContext, CommentDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("share", share);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    break;
                case R.id.fh_voice_tv:

                    // The voice button toggles, so a second tap stops playback instead of
                    // restarting it.
                    if (isPlay) {

                        stopPlay();
                    } else {

                        play(data.get(position));
                    }
                    break;
                // Any other id here is the row itself; without a listener the tap is ignored and
                // playback goes on.
                default:
                    //点击整个条目
                    if (onItemClickListener != null) {
                        stopPlay();
                        onItemClickListener.onClick(v, data.get(position), position);
                    }
                    break;
            }

        }

        private void stopPlay() {
            //stop flick
            ButtonEffect.stopFlick(voiceTv);

            if (!isPlay) return;

            if (mediaPlayer != null) {

                mediaPlayer.stop();

                mediaPlayer.release();
            }

            isPlay = false;
        }

        private void start(String path) {

            // Any current player is stopped and released first, so a holder runs at most one
            // player.
            if (isPlay) {
                stopPlay();
            }

            try {

                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setOnCompletionListener(this);

                mediaPlayer.setDataSource(path);

                // prepare() blocks until ready, so a local file path is expected; downloads reach
                // start() only after the file is written.
                mediaPlayer.prepare();

                mediaPlayer.start();

                // isPlay is only set after start() succeeds, so an IOException leaves the holder
                // idle, with its player released and the button still.
                isPlay = true;

            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "播放音频失败");
                // mediaPlayer is assigned before any call that can throw, so this releases the
                // player created above.
                mediaPlayer.release();
                ButtonEffect.stopFlick(voiceTv);
                Toast.makeText(mContext, "播放音频失败", Toast.LENGTH_SHORT).show();
            }
        }

        public String getFileName(String filePath) {
            // Backslashes become slashes so both kinds of paths split on Android, where
            // File.separator is "/": "a\\b/c.mp3" becomes "a/b/c.mp3" and yields "c.mp3". A string
            // with no separator is returned whole.
            filePath = filePath.replace("\\", "/");
            int pos = filePath.lastIndexOf(File.separator);
            if (pos >= 0) {
                filePath = filePath.substring(pos + 1);
            }
            return filePath;
        }

        //播放录音
        private void play(PoemShare poemShare) {

            // The button flickers from here until playback ends, stopPlay() runs, or the download
            // reports a missing file.
            ButtonEffect.startFlick(voiceTv);

            if (TextUtils.isEmpty(poemShare.getVurl())) {

                Toast.makeText(mContext, "录音文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            String fileName = getFileName(poemShare.getVurl());

            LogUtils.i(TAG, "fileName=%s", fileName);

            // Recordings are cached by file name only, so two URLs with the same last segment
            // share one cached file.
            File voice = new File(SHARE_PATH + File.separator + fileName);//录音文件

            // A cached file plays at once; otherwise it is downloaded first.
            if (voice.exists()) {

                Log.i(TAG, voice.getPath());

                start(voice.getPath());

            } else {

                downVoice(voice, poemShare.getVurl());
            }

        }

        private void downVoice(final File voice, final String vurl) {
            // The dialog stays up until one of the three subscriber callbacks below closes it.
            ProgressUtil.showProgress(activity, "古诗词诵读", "正在下载音频，请耐心等待……");

            Observable.create(new Observable.OnSubscribe<OutMsg<String>>() {
                @Override
                public void call(final Subscriber<? super OutMsg<String>> subscriber) {

                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("vurl", vurl);

                    // The Rx events below are emitted from inside this network callback.
                    APIUtils.toNetWork(params, NetUtil.POEM_SHAER_DOWNLOAD, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            subscriber.onError(e);

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            // A JSON body becomes an onNext with no completion. Any other body is
                            // written to the cache file and completes the stream, which triggers
                            // playback.
                            if (response.isSuccessful()) {
                                //失败都是返回json内容
                                    if (response.header("Content-Type").contains("json")) {

                                        final String json = response.body().string();

                                        Log.d("----->下载分享列表音频", json);

                                        // Parsed against the raw OutMsg class, so the generic type
                                        // is not checked.
                                        OutMsg<String> resultMsg = new Gson().fromJson(json, OutMsg.class);

                                        subscriber.onNext(resultMsg);

                                    } else {

                                        //进行文件的写入
                                        FileUtil.write(voice, response.body().byteStream());

                                        subscriber.onCompleted();
                                    }

                            } else {
                                // A non-success status becomes an error, and onError only closes
                                // the progress dialog.
                                subscriber.onError(new FileNotFoundException("没有下载到音频文件"));
                            }

                        }
                    });


                }

            }).subscribeOn(Schedulers.io())//下载
                    .observeOn(AndroidSchedulers.mainThread())//结果回到主线程
                    .subscribe(new Subscriber<OutMsg<String>>() {
                        @Override
                        public void onCompleted() {

                            // Runs on the main thread after the file was written, so the cached
                            // path now exists for start().
                            ProgressUtil.closeProgress();

                            start(voice.getPath());
                        }

                        @Override
                        public void onError(Throwable e) {
                            ProgressUtil.closeProgress();
                        }

                        // Reached only for a JSON reply. The stream is not completed afterwards,
                        // so playback is not attempted.
                        @Override
                        public void onNext(OutMsg<String> outMsg) {

                            LogUtils.w(TAG, outMsg.toString());

                            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();

                            ButtonEffect.stopFlick(voiceTv);

                            ProgressUtil.closeProgress();
                        }
                    });
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            // Clears all playback state so the next tap on the voice button plays again instead of
            // stopping.
            mediaPlayer.stop();

            mediaPlayer.release();

            mediaPlayer = null;

            isPlay = false;

            ButtonEffect.stopFlick(voiceTv);
        }


    }

}
