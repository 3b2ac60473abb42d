/*
 * Fills and refreshes the app's local Realm stores from bundled text files and from several
 * network services. reset runs on an io thread. It first tells its subscriber whether a first-time
 * bulk load is needed and, if so, loads every reference table in a fixed chain, then marks the
 * data as initialized both in a CommonConfig row and in SPUtil. After that it refreshes the
 * downloadable poem file and the signed-in user's data, and fetches the rankings, talent lists and
 * like counts. Most network calls send the same frame: the JSON request bytes with one zero byte
 * before and one after. Replies are saved through DataOperator, either into the default store or
 * into a per-user store opened with a user name. A shared Timer opens the login screen after a
 * delay when no account is found.
 */
package com.valdaria.sinology.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.ui.LoginActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.DataOperator;
import util.DelplayTimer;
import util.FileUtil;
import util.LogUtils;
import util.Utils;

public class Model {
    /**
     * Tag for the LogUtils calls in loadMyTalent and loadGamePoem.
     */
    private static final String TAG = Model.class.getName();

    /**
     * Only the three-argument constructor sets userName and token; loadGamePoem and
     * downloadUserPic read them to pick the per-user store and to authenticate.
     */
    private String userName;
    private String token;
    /**
     * Used to open Realm stores, read and write SPUtil flags, show toasts and start LoginActivity;
     * LoadHot casts it to Activity, so reset needs an Activity here.
     */
    private Context mContext;

    /**
     * The true argument makes the timer thread a daemon; getInfoIfLogin is the only place that
     * schedules work on it.
     */
    Timer timer = new Timer(true);
    /**
     * Runs once on the timer thread when getInfoIfLogin finds no stored account, sending the user
     * to LoginActivity.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // 跳转到登录页面
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            // Cancels the timer and nulls both fields before the screen starts, so this instance
            // schedules no further runs.
            closedTimer();
            mContext.startActivity(intent);
        }
    };

    /**
     * Leaves userName and token null, which suits reset, but loadGamePoem and downloadUserPic need
     * the three-argument form.
     */
    public Model(Context context) {
        mContext = context;
    }

    public Model(Context context, String userName, String token) {
        mContext = context;
        this.userName = userName;
        this.token = token;
    }

    /**
     * 同步历史记录
     *
     * @param token 账号token
     */
    public static void getHistory(String token, int s, DataOperator operator) {
        // Downloads history records for the token, names each one from the local Sinology catalog,
        // and saves it as a History row through the caller's operator.
        NetUtil netUtil = new NetUtil();
        try {
            // Frame: the JSON text is copied to offset 1 of an array two bytes longer, so index 0
            // (zero-filled by default) and the last index are zero; {"t":"x","s":0} has 15 bytes
            // and becomes a 17-byte array.
            JSONObject json = new JSONObject();
            json.put("t", token);
            json.put("s", s);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;

            // A null reply from NetUtil saves nothing and goes straight to the finally block.
            byte[] bytes = netUtil.getHistory(data);
            if (bytes != null) {
                String string = new String(bytes);
                try {
                    JSONObject obj = new JSONObject(string);
                    // Only ret 0 is taken as success; any other value leaves local history
                    // unchanged.
                    if (obj.getInt("ret") == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        // Catalog lookups use the default store, while saves go to the operator
                        // passed in, which getInfoIfLogin opens on the per-user store.
                        DataOperator defOperator = new DataOperator(operator.getContext());
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject iobj = array.getJSONObject(i);
                            String _id = iobj.getString("pid");
                            int mark = iobj.getInt("sc");
                            String date = iobj.getString("date");
                            JSONObject result = iobj.getJSONObject("result");
                            Sinology rs = defOperator.queryDataFirst(defOperator.getRealm().where(Sinology.class).equalTo("pid", _id));
                            // A pid missing from the local Sinology table is skipped, because the
                            // History row takes its name from that catalog entry.
                            if (rs != null) {
                                String name = rs.getName();
                                JSONObject json2 = new JSONObject();
                                json2.put("id", _id);
                                // The score is stored as text, and the nested result object is
                                // stored as its JSON string on the next lines.
                                json2.put("score", String.valueOf(mark));
                                json2.put("name", name);
                                json2.put("date", date);
                                json2.put("result", result.toString());
                                operator.saveOrUpdateFromJson(History.class, json2.toString());
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            // Runs on every path, including the null-reply and exception paths, so the NetUtil
            // connection is always released.
            netUtil.close();
        }
    }

    /**
     * 同步收藏
     *
     * @param token 账号token
     */
    public static void getFavorite(String token, int s, DataOperator operator) {
        // Follows the same frame, reply check and Sinology name lookup as getHistory, but stores
        // Favorite rows instead.
        NetUtil netUtil = new NetUtil();
        try {
            JSONObject json = new JSONObject();
            json.put("t", token);
            json.put("s", s);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;

            byte[] bytes = netUtil.getFavorite(data);
            if (bytes != null) {
                String string = new String(bytes);
                try {
                    JSONObject obj = new JSONObject(string);
                    if (obj.getInt("ret") == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        DataOperator defOperator = new DataOperator(operator.getContext());
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject iobj = array.getJSONObject(i);
                            String _id = iobj.getString("pid");
                            // The flag field is read as an int and turned into a boolean on the
                            // next save.
                            int flag = iobj.getInt("flag");

                            Sinology rs = defOperator.queryDataFirst(defOperator.getRealm().where(Sinology.class).equalTo("pid", _id));
                            if (rs != null) {
                                String name = rs.getName();
                                JSONObject json2 = new JSONObject();
                                json2.put("id", _id);
                                json2.put("name", name);
                                // Only flag 1 becomes doFlag true; 0 or any other number saves
                                // false, so an entry can be marked as no longer a favourite.
                                json2.put("doFlag", flag == 1);
                                operator.saveOrUpdateFromJson(Favorite.class, json2.toString());
                            }
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            netUtil.close();
        }
    }

    /**
     * Sends the sid of every RankingLike row (kept in the default store) and gets back a "flag" array. The server must
     * answer in the same order, because flag[i] is matched to rrs.get(i). A 1 at index i saves a
     * Like for the i-th local sid. When there are no RankingLike rows, no request is sent.
     */
    public static void getMylike(String token, DataOperator operator) {
        NetUtil netUtil = new NetUtil();
        // RankingLike rows are filled by LoadRankingZan in the default store. reset calls
        // getInfoIfLogin before LoadRankingZan, so this method sees the rows from an earlier run.
        DataOperator defOperator = new DataOperator(operator.getContext());
        try {
            RealmResults<RankingLike> rrs = defOperator.queryDataAll(defOperator.getRealm().where(RankingLike.class));
            // No rows means no request is sent, and the finally block still closes both resources.
            if (rrs != null && rrs.size() >= 1) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < rrs.size(); ++i) {
                    RankingLike rl = rrs.get(i);
                    // The order in which sids are added here must match the order of the server's
                    // flag array read below.
                    array.put(rl.getSid());
                }
                JSONObject json = new JSONObject();
                json.put("t", token);
                json.put("sid", array);
                byte[] data1 = json.toString().getBytes();
                byte[] data = new byte[data1.length + 2];
                System.arraycopy(data1, 0, data, 1, data1.length);
                data[data1.length + 1] = 0;

                byte[] bytes = netUtil.getMyLike(data);
                if (bytes != null) {
                    String string = new String(bytes);
                    try {
                        JSONObject obj = new JSONObject(string);
                        // Only ret 0 saves anything; flag values other than 1 create no Like row.
                        if (obj.getInt("ret") == 0) {
                            JSONArray fl = obj.getJSONArray("flag");
                            for (int i = 0; i < fl.length(); ++i) {
                                if (fl.getInt(i) == 1) {
                                    JSONObject json2 = new JSONObject();
                                    // Only the sid is stored, taken from the local row at the same
                                    // index as the flag.
                                    json2.put("sid", rrs.get(i).getSid());
                                    operator.saveOrUpdateFromJson(Like.class, json2.toString());
                                }
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            netUtil.close();
            // The default-store operator opened above is closed here on every path.
            defOperator.closeRealm();
        }
    }

    /**
     * 同步游戏内容
     * @param subscriber 处理结果
     */
    public void syncGamePoem(Subscriber<Boolean> subscriber){
        // Runs loadGamePoem on an io thread and delivers its boolean, then completion, to the
        // subscriber on the Android main thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(loadGamePoem());
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * onNext tells the caller whether to wait for the first bulk load: true means the chain below
     * runs, and false means the data is already in place.
     */
    public void reset(Subscriber<Boolean> subscriber) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                //判断网络是否连接
                if(!Utils.isNetConnection(mContext))  subscriber.onError(new Exception("网络连接异常"));
                //如果需要下载所有数据的步骤完整完成了。
                if (SPUtil.getInited(mContext) && getInited()) {
                    subscriber.onNext(false);//已初始化，无需等待
                }else {
                    subscriber.onNext(true);//告知调用等待，唯一作用是：只需要在第一次安装软件时，由引导页面下载数据
                                        // 再次启动时，由主页面进行轻量下载。
                    if (LoadPoem() && LoadSinology() && LoadAuthor() && LoadCategory() && LoadDynasty() &&
                            LoadTheme() && LoadGrade() && LoadLevel() && loadOtherType() &&
                            LoadOtherTypeData()  && LoadDefined()) {
                        // The Realm flag is written before the SharedPreferences flag; the check
                        // above needs both.
                        setInited();
                        SPUtil.saveInited(mContext, true);
                    }
                }
                //下载古诗文(动态可增长数据)
                loadJson(mContext);
                //获取个人信息
                getInfoIfLogin();
                //获取排行榜
                LoadHot();
                //获取达人列表
                LoadTalent();
                //从服务器获取达人排名
                loadMyTalent();
                //排行榜点赞数据
                LoadRankingZan();
                // Completion is signalled only after all the follow-up downloads above have
                // returned.
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 从服务器获取达人排名（前20名）并保存到本地。
     */
    private void loadMyTalent() {
        // Asks for the top 20 talent entries; the saved list reflects the server's reply, not a
        // local cut.
        Map<String,String> params = new HashMap<>();
        params.put("limit","20");
        APIUtils.toNetWork(params, NetUtil.ORDER_TALENT, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                   // fastjson parses the body into OutMsg; getResult is then treated as a list of
                   // maps with studyCount, user and nickname keys.
                   OutMsg msg = JSON.parseObject(response.body().string(),OutMsg.class);
                    DataOperator operator = new DataOperator(mContext);
                    // The table is cleared before inserting, so afterwards it holds only the
                    // entries from this reply.
                    operator.clearRealmObj(NewTalent.class);
                    for (Map m:(List<Map>) msg.getResult() ) {
                        NewTalent talent = new NewTalent();
                        // The cast to Integer relies on fastjson parsing small whole numbers as
                        // Integer.
                        talent.setStudyCount((Integer)m.get("studyCount"));
                        talent.setUserName(m.get("user").toString());
                        talent.setNickName(m.get("nickname").toString());
                        // Re-decodes the nickname's ISO-8859-1 bytes as UTF-8 for the log line
                        // only; the stored nickname is unchanged.
                        LogUtils.i(TAG,"user_name %s",new String(talent.getNickName().getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8));
                        LogUtils.i(TAG,"Talent {%s}",talent);
                        operator.save(talent);
                    }
                    // Refreshes and then closes the store opened on this callback's thread.
                    operator.refeshRealm();
                    operator.closeRealm();
                }
            }
        });

    }

    /**
     * The null checks make this safe to call twice, once from timerTask and once from outside;
     * afterwards both fields are null.
     */
    public void closedTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Without a stored account, it only schedules the login redirect and returns; with one, it
     * syncs history, favourites and likes into that user's store.
     */
    public void getInfoIfLogin() {
        SinologyAccount accInfo = DataOperator.getCurrentAccount(mContext);
        if (accInfo == null) {
            // DelplayTimer.delplayMillis is the delay before timerTask opens LoginActivity.
            timer.schedule(timerTask, DelplayTimer.delplayMillis);
            return;
        }
        if (accInfo != null) {
            // This per-user store receives the History, Favorite and Like rows; the three calls
            // below do their catalog lookups in the default store themselves.
            DataOperator operator = new DataOperator(mContext, accInfo.getUser());
            getHistory(accInfo.getToken(), 0, operator);
            getFavorite(accInfo.getToken(), 0, operator);
            getMylike(accInfo.getToken(), operator);
            // Refreshes and then closes the per-user store once all three syncs have returned.
            operator.refeshRealm();
            operator.closeRealm();
        }
    }

    /**
     * Reads the inited flag from the CommonConfig row of the default store; it returns false when
     * there is no row.
     */
    public boolean getInited() {
        DataOperator operator = null;
        boolean rs = false;

        try {
            operator = new DataOperator(mContext);
        } catch (RealmMigrationNeededException e) {
            File file = new File(e.getPath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            try {
                operator = new DataOperator(mContext);
            } catch (RealmMigrationNeededException e1) {
                e1.printStackTrace();
            }
        }

        if (operator.getRealm() != null) {
            // Only the first CommonConfig row is read; setInited keeps it to a single row.
            CommonConfig cc = operator.queryDataFirst(operator.getRealm().where(CommonConfig.class));
            if (cc != null) {
                rs = cc.isInited();
            }
        }
        operator.refeshRealm();
        operator.closeRealm();

        return rs;
    }

    /**
     * Creates the CommonConfig row if it is missing and sets inited to true, all in one
     * transaction.
     */
    public void setInited() {
        DataOperator operator = new DataOperator(mContext);

        // The query runs before the transaction begins; the create-if-missing step happens inside
        // it.
        CommonConfig cc = operator.queryDataFirst(operator.getRealm().where(CommonConfig.class));
        operator.getRealm().beginTransaction();
        if (cc == null) {
            cc = operator.getRealm().createObject(CommonConfig.class);
        }
        cc.setInited(true);
        operator.getRealm().commitTransaction();
        // Closes the Realm directly instead of through closeRealm as the other methods do.
        operator.getRealm().close();
    }

    /**
     * Default form: the target table is fully cleared before the file's rows are written.
     */
    private <E extends RealmObject> boolean LoadData(Class<E> clazz, String filename) {
        return LoadData(clazz, filename, true);
    }

    /**
     * Returns true only if createOrUpdateAllFromJson throws nothing; IsClearAll false appends to
     * or updates the existing rows, which loadOtherType relies on.
     */
    private <E extends RealmObject> boolean LoadData(Class<E> clazz, String filename, boolean IsClearAll) {
        DataOperator operator = new DataOperator(mContext);
        boolean rs = true;
        try {
            operator.createOrUpdateAllFromJson(clazz, filename, IsClearAll);
        } catch (Exception e) {
            e.printStackTrace();
            // Cancels the transaction that the operator left open, so a partly read file is not
            // committed.
            operator.getRealm().cancelTransaction();
            rs = false;
        } finally {
            operator.closeRealm();
        }

        return rs;
    }

    /**
     * Clears the table and then saves the file's rows in separate steps; any exception is
     * swallowed without a log and turns into false.
     */
    private <E extends RealmObject> boolean loadData(Class<E> clazz, String filename) {
        DataOperator operator = new DataOperator(mContext);
        boolean rs = true;
        try {
            operator.clearRealmObj(clazz);
            operator.saveOrUpdate(clazz,filename);
        } catch (Exception e) {
            rs = false;
        } finally {
            operator.closeRealm();
        }
        return rs;
    }
    /**
     * Replaces the table with the stream's rows in one transaction: a stream that fails to parse
     * leaves the old rows and returns false. The caller keeps ownership of the stream and closes it.
     */
    private <E extends RealmObject> boolean loadData(Class<E> clazz, InputStream inputStream) {
        DataOperator operator = new DataOperator(mContext);
        boolean rs = true;
        try {
            operator.getRealm().beginTransaction();
            // The delete and the insert share one transaction, so the cancel in the catch block
            // also restores the deleted rows.
            operator.getRealm().delete(clazz);
            operator.getRealm().createOrUpdateAllFromJson(clazz, inputStream);
            operator.getRealm().commitTransaction();
        } catch (Exception e) {
            operator.getRealm().cancelTransaction();
            rs = false;
        } finally {
            operator.closeRealm();
        }

        return rs;
    }

    /**
     * This and the loaders below each fully replace one table from a file under poem/ and return
     * LoadData's success flag for reset's chain.
     */
    private boolean LoadAuthor() {
        return LoadData(Author.class, "poem/author.txt");
    }

    private boolean LoadCategory() {
        return LoadData(Category.class, "poem/category.txt");
    }

    private boolean LoadDynasty() {
        return LoadData(Dynasty.class, "poem/dynasty.txt");
    }

    /**
     * The bundled poem file is the baseline; updatePoem can later replace the Poem table with a
     * downloaded version.
     */
    private boolean LoadPoem() {
        return LoadData(Poem.class, "poem/poem-s.txt");
    }

    private boolean LoadSinology() {
        return LoadData(Sinology.class, "poem/sinology.txt");
    }

    /**
     * Fetches version.json synchronously and downloads a new poem file whenever the server version
     * differs from the saved one; it returns false on every path, and reset ignores the result.
     */
    private boolean loadJson(Context context){
        Log.e("AAA","loadJson");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://files.example/%E5%8F%A4%E8%AF%97%E8%AF%8D%E8%AF%B5%E8%AF%BB/%E5%8F%A4%E8%AF%97%E6%96%87%E4%BB%B6/version.json")//设置网络请求的URL地址
                .build();
        // Try-with-resources closes the response body even when parsing fails.
        try (Response response = client.newCall(request).execute()) {
            String result = response.body().string();
            Log.e("AAA","result = "+result);
            JSONObject object = new JSONObject(result);
            int version = object.getInt("version");
            // Any difference triggers an update, higher or lower: saved 3 and server 4 calls
            // updatePoem(4), and so does saved 5 with server 4.
            if (version!=SPUtil.getPoemTxtVersion(context)){
                updatePoem(version);
            }
        } catch (IOException | JSONException e) {
            // Network and JSON errors are only printed, leaving the saved version unchanged.
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The downloaded file replaces poem.txt in the app files directory. It then replaces the rows
     * of the Poem table. The version is saved only when that load succeeds, so a failed download
     * or load keeps the old poems and version and the download is retried on the next reset.
     */
    private void updatePoem(int version){
        // The file name is the version number between poem_ and .txt, so version 4 asks for
        // poem_4.txt.
        String url = "https://files.example/%E5%8F%A4%E8%AF%97%E8%AF%8D%E8%AF%B5%E8%AF%BB/%E5%8F%A4%E8%AF%97%E6%96%87%E4%BB%B6/poem_"+version+".txt";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)//下载地址
                .build();
        try (Response response = client.newCall(request).execute()) {
            InputStream is = response.body().byteStream();
            // The download is written to poem.txt in the app files directory, replacing any
            // earlier copy.
            String filePath = mContext.getFilesDir().getPath()+ File.separator+"poem.txt";
            FileUtil.write(new File(filePath), is, false);
            // The Poem table is loaded from the saved copy on disk, not from the network stream.
            FileInputStream inputStream = FileUtils.openInputStream(new File(filePath));
            boolean loaded = loadData(Poem.class,inputStream);
            // This method closes the stream, as loadData leaves closing to its caller.
            IOUtils.closeQuietly(inputStream);
            if (loaded) SPUtil.savePoemVersion(mContext,version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean LoadTheme() {
        return LoadData(Theme.class,"poem/theme.txt");
    }

    private boolean LoadGrade() {
        return LoadData(Grade.class,"poem/grade.txt");
    }

    private boolean LoadLevel() {
        return LoadData(Level.class,"poem/level.txt");
    }
    private boolean LoadDefined() {
        return LoadData(SinologyDef.class, "poem/defintion.txt");
    }

    private boolean LoadOtherTypeData() {
        return LoadData(OtherType.class, "poem/otherType.txt");
    }

    /**
     * Fills the single OtherPoem table from six files: the first call clears it and the rest
     * append, so moving the clear later would drop earlier files. The chain stops at the first
     * failure.
     */
    private boolean loadOtherType(){
        return loadDIscipleGauge(true)&&
                loadThreeCharacterClassic()&&
                loadChineseDictionary()&&
                loadSoundEnlightenment();
    }
    //第一个是清空 ，
     private boolean loadDIscipleGauge(boolean clear){
        // The clear flag is passed through to LoadData; loadOtherType passes true so the table
        // starts empty.
        return LoadData(OtherPoem.class,"poem/DiscipleGauge.txt",clear);
    }
    private boolean loadThreeCharacterClassic(){
         // Appends without clearing, after the rows written by loadDIscipleGauge.
         return LoadData(OtherPoem.class,"poem/ThreeCharacterClassic.txt",false);
    }

    private boolean loadChineseDictionary(){
        // Part A is loaded before part B, and B is skipped if A fails.
        return LoadData(OtherPoem.class,"poem/ChineseDictionaryA.txt",false)&&
                LoadData(OtherPoem.class,"poem/ChineseDictionaryB.txt",false);
    }
    private boolean loadSoundEnlightenment(){
        // Like loadChineseDictionary, this appends two parts in order.
        return LoadData(OtherPoem.class,"poem/SoundEnlightenmentA.txt",false)&&
                LoadData(OtherPoem.class,"poem/SoundEnlightenmentB.txt",false);
    }

    /**
     * 下载更新用户图像
     */
    private boolean downloadUserPic(){
        // The one-element arrays let the anonymous callback write values the enclosing method can
        // see.
        final boolean[] returnFlag = {false};
        //创建okhttpClient对象
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();  //以表单形式提交数据
        final int[] status = {0};
        String url = NetUtil.DOWNLOADHTTPUSERPIC;
        // Posts the account token as a form field to NetUtil.DOWNLOADHTTPUSERPIC.
        builder.add("token",this.token);
        FormBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();  //创建Request 对象
        // enqueue runs the request on OkHttp's thread pool and invokes this callback there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                status[0] = -1;//下载失败
                returnFlag[0] = false;

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is handled; other status codes leave both flags untouched.
                if (response.code() == 200) {
                    Log.i("contenttype",  response.body().contentType().toString());
                    Log.w("返回的结果：","");
                    // The whole content type string must equal image/jpeg, ignoring case, so a
                    // value with extra parameters goes to the JSON branch.
                    if ("image/jpeg".equalsIgnoreCase(response.body().contentType().toString())){
                        //下载成功
                        InputStream is = null;
                        // The body is copied in 2048-byte chunks until read returns -1.
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        // 储存下载文件的目录
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            // Writes cropped.jpg under the user's picture directory from OKUtil;
                            // FileOutputStream truncates any existing file.
                            String path = OKUtil.getUserPicPath(Model.this.userName)+"cropped.jpg";
                            File file = new File(path);
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            returnFlag[0] = true;
                        } finally {
                            // Both streams are closed in finally, and a failure to close sets
                            // returnFlag.
                            try{
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            }catch (IOException e){
                                returnFlag[0] = true;
                            }
                        }

                    }else{
                        //下载失败
                        //返回的是json
                        String resultjson = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(resultjson);
                            jsonObject.getInt("ret");
                            returnFlag[0] = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return returnFlag[0];
    }

    /**
     * 获取对应用户名的学习记录
     * @return 是否获取数据
     */
    public boolean loadGamePoemNew(){
       // Public entry point that runs loadGamePoem on the calling thread, unlike syncGamePoem,
       // which moves it to an io thread.
       return loadGamePoem();
    }

    /**
     * 获取对应用户名的游戏成绩
     * @return 是否获取数据
     */
    private boolean loadGamePoem() {
        // Downloads the user's game scores and copies them onto the GamePoem rows that already
        // exist in the per-user store; records with no local row are skipped, not created.
        boolean ret = true;
        NetUtil netUtil = new NetUtil(mContext);
        try {
            JSONObject json = new JSONObject();
            // Uses the same zero-framed request as the other sync calls, carrying only the token.
            json.put("t", this.token);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;

            byte[] bytes = netUtil.downGameScore(data);
            DataOperator operator = new DataOperator(mContext, this.userName);

            // A null reply shows a toast and returns false.
            if(bytes == null){
                Toast.makeText(mContext,"网络出错,同步失败",Toast.LENGTH_SHORT).show();
                return false;
            }
            String string = new String(bytes);
            try {
                JSONObject obj = new JSONObject(string);
                // A ret other than 0 writes nothing but still returns true.
                if (obj.getInt("ret") == 0) {
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject iobj = array.getJSONObject(i);
                        String _id = iobj.getString("pid");
                        int score = iobj.getInt("sc");
                        int scoreHeart = iobj.getInt("sc1");//大脑
                        String result = iobj.getString("w");
                        String resultHeart = iobj.getString("w1");//大脑
                        JSONArray msc = iobj.getJSONArray("msc");
                        JSONArray msc1 = iobj.getJSONArray("msc1");//大脑
                        RealmList<RealmInteger> mscList = new RealmList<>();
                        RealmList<RealmInteger> mscList1 = new RealmList<>();
                        // Keeps at most the first three values, indices 0 to 2: msc [5,3,8,2] is
                        // stored as [5,3,8].
                        for (int j = 0 ;j<msc.length();j++){
                            if (j<=2) {
                                RealmInteger integer = new RealmInteger();
                                integer.setC(msc.getInt(j));
                                mscList.add(integer);
                            }
                        }
                        // The same three-value cap applies to msc1.
                        for (int j = 0 ;j<msc1.length();j++){
                            if (j<=2){
                                RealmInteger integer = new RealmInteger();
                                integer.setC(msc1.getInt(j));
                                mscList1.add(integer);
                            }
                        }
                        GamePoem rs = operator.queryDataFirst(operator.getRealm().where(GamePoem.class).equalTo("pid", _id));
                        if (rs != null) {
                            // Each matching record is updated in its own transaction.
                            operator.getRealm().beginTransaction();
                            rs.setResult(result);
                            rs.setResultHeart(resultHeart);
                            rs.setScore(score);
                            rs.setScoreHeart(scoreHeart);
                            // Clearing before addAll makes the server's lists replace the local
                            // ones instead of being appended to them.
                            rs.getMsc().clear();//清空原来修改过的记录，根据服务器上的进行同步
                            rs.getMsc().addAll(mscList);
                            rs.getMsc1().clear();
                            rs.getMsc1().addAll(mscList1);
                            operator.getRealm().commitTransaction();

                            // Logs the server lists next to the stored ones so the two can be
                            // compared after the sync.
                            LogUtils.d(TAG, "服务器 json pid=%s,msc=%s,msc1=%s",
                                    _id,msc.toString(), msc1.toString());

                            LogUtils.d(TAG, "pid=%s,msc=%s,msc1=%s",
                                    _id, rs.getMsc().toString(), rs.getModel());
                        }
                    }
                    operator.closeRealm();
                }
            } catch (JSONException je) {
                je.printStackTrace();
                LogUtils.e(TAG, je.getMessage());
                ret = false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
                ret = false;
            }
        } catch (Exception je) {
            je.printStackTrace();
            ret = false;
        } finally {
            netUtil.close();
        }
        return ret;
    }

    /**
     * 获取各诗词的点赞数
     */
    private boolean LoadRankingZan() {

        // Fetches like counts for ranked entries and upserts them as RankingLike rows in the
        // default store, which getMylike reads later.
        NetUtil netUtil = new NetUtil(mContext);
        try {
            JSONObject json = new JSONObject();
            json.put("s", 0);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;

            byte[] bytes = netUtil.likeList(data);

            // No reply is still treated as success, so callers cannot tell it apart from an empty
            // sync.
            if(bytes == null){
                return true;
            }

            String string = new String(bytes);
            try {
                JSONObject obj = new JSONObject(string);

                if (obj.getInt("ret") == 0) {
                    DataOperator operator = new DataOperator(mContext);
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject iobj = array.getJSONObject(i);
                        String user = iobj.getString("u");
                        String _id = iobj.getString("pid");
                        String sid = iobj.getString("sid");
                        String nickname = iobj.getString("un");
                        int mark = iobj.getInt("sc");
                        int like = iobj.getInt("lc");
                        // Entries whose pid is not in the local Sinology catalog are skipped,
                        // because the title comes from it.
                        Sinology rs = operator.queryDataFirst(operator.getRealm().where(Sinology.class).equalTo("pid", _id));
                        if (rs != null) {
                            String name = rs.getName();

                            JSONObject json2 = new JSONObject();
                            json2.put("sid", sid);
                            json2.put("pid", _id);
                            json2.put("title", name);
                            json2.put("user", user);
                            json2.put("score", String.valueOf(mark));
                            json2.put("like", like);
                            json2.put("nickname", nickname);
                            // Saves through saveOrUpdateFromJsonAuto, as LoadHot and LoadTalent
                            // also do.
                            operator.saveOrUpdateFromJsonAuto(RankingLike.class, json2.toString());
                        }
                    }
                    operator.refeshRealm();
                    operator.closeRealm();
                }
            } catch (JSONException je) {
                // A JSON parse error is printed and the method still returns true; only other
                // exceptions return false.
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            netUtil.close();
        }
        return true;
    }

    private boolean LoadHot() {

        // The cast requires mContext to be an Activity; the other loaders pass the context
        // unchanged.
        NetUtil netUtil = new NetUtil((Activity) mContext);
        try {
            JSONObject json = new JSONObject();
            json.put("s", 0);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;

            byte[] bytes = netUtil.getHotPoem(data);
            if(bytes == null){
                return true;
            }
            String string = new String(bytes);

            try {
                JSONObject obj = new JSONObject(string);
                // For ret 0, each entry with a known pid becomes a Hot row holding its name and
                // count.
                if (obj.getInt("ret") == 0) {
                    DataOperator operator = new DataOperator(mContext);
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject iobj = array.getJSONObject(i);
                        String _id = iobj.getString("pid");
                        int count = iobj.getInt("c");
                        Sinology rs = operator.queryDataFirst(operator.getRealm().where(Sinology.class).equalTo("pid", _id));
                        if (rs != null) {
                            String name = rs.getName();

                            JSONObject json2 = new JSONObject();
                            json2.put("pid", _id);
                            json2.put("name", name);
                            json2.put("count", count);
                            operator.saveOrUpdateFromJsonAuto(Hot.class, json2.toString());
                        }
                    }
                    operator.refeshRealm();
                    operator.closeRealm();
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // Storage errors return false, while JSON errors fall through to the final true.
                return false;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            netUtil.close();
        }
        return true;
    }

    private boolean LoadTalent() {
        // Unlike LoadHot and LoadRankingZan, this needs no Sinology lookup, so every entry in the
        // reply is saved.
        NetUtil netUtil = new NetUtil(mContext);
        try {
            JSONObject json = new JSONObject();
            json.put("s", 0);
            byte[] data1 = json.toString().getBytes();
            byte[] data = new byte[data1.length + 2];
            System.arraycopy(data1, 0, data, 1, data1.length);
            data[data1.length + 1] = 0;
            byte[] bytes = netUtil.getTalent(data);

            if(bytes == null){
                return true;
            }

            String string = new String(bytes);
            try {
                JSONObject obj = new JSONObject(string);
                if (obj.getInt("ret") == 0) {
                    DataOperator operator = new DataOperator(mContext);
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject iobj = array.getJSONObject(i);
                        String user = iobj.getString("u");
                        int count = iobj.getInt("c");

                        // Maps u to user and c to studyCount for the Talent row.
                        JSONObject json2 = new JSONObject();
                        json2.put("user", user);
                        json2.put("studyCount", count);
                        operator.saveOrUpdateFromJsonAuto(Talent.class, json2.toString());
                    }
                    operator.refeshRealm();
                    operator.closeRealm();
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // As in the other ranking loaders, only non-JSON exceptions make it return false.
                return false;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            netUtil.close();
        }
        return true;
    }
}
