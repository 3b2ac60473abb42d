/*
 * Loads a banner feed from the backend, keeps it in four parallel lists, and sets up a carousel
 * view whose taps are routed by each entry's jump type. setBanner clears the lists and fetches a
 * JSON array on an OkHttp worker thread. It fills the lists in feed order, then hands control to
 * the UI thread, where setBannerUi installs the images, titles and tap handler. A tap at position
 * p reads index p of every list, so the lists must stay the same length and order. The private
 * helpers post fixed JSON orders, poll on a growing delay schedule, draw a text card and cache it
 * as a PNG, and check whether a package is installed.
 */
package com.valdaria.sinology.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;
import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.model.Banner;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.WebPageActivity;
import com.valdaria.sinology.ui.activity.TnsjBookListActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;

public class BannerUtil {
    /**
     * Image URLs, one per feed entry; this list is given to the carousel, so its order defines the
     * tap positions.
     */
    private List<String> bannerImages = new ArrayList<String>();
    /**
     * Titles shown on the indicator bar, at the same index as bannerImages.
     */
    private List<String> bannerTitles = new ArrayList<>();
    /**
     * Per-entry action payload whose meaning depends on the jump type: a record id for type 1, a
     * URL for type 2, a package=content string for type 3.
     */
    private List<String> bannerEvents = new ArrayList<>();
    /**
     * Full parsed entries, read for the jump type on tap and, in getImgPath, for the poem id of
     * the first entry.
     */
    private List<Banner> banners = new ArrayList<>();

    /**
     * Successive poll delays in milliseconds used by startQuery: the first query runs after 10000
     * ms, the next after 5000, then 5000, then 10000, growing to 30000.
     */
    int[] dealyTimes ={10000,5000,5000,10000,10000,20000,20000,20000,30000,30000,30000,30000};
    /**
     * Index into dealyTimes of the next delay; it goes up by one on every post and is never reset.
     */
    int index = 0;
    /**
     * The polling loop in startQuery re-posts itself only while this stays false.
     */
    boolean hasStatus = false;

    /**
     * Clears the lists, then requests the banner feed, fills the lists from it and shows them.
     */
    public void setBanner(Activity activity, com.youth.banner.Banner banner) {
        // Clearing first keeps a repeated call from appending a second copy of the feed after the
        // first.
        init();
        util.NetUtil.get("https://app-backend.example/rest-api/v1.0/gscsd_app_banner", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("AAA","onFailer  "+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept for both logging and
                // parsing.
                String body = response.body().string();
                Log.e("AAA","onResponse  "+body);
                try {
                    // The feed must be a JSON array of objects, each with string fields image,
                    // title and event; a missing field throws, ends the loop with the earlier
                    // entries left in the lists, and skips the UI setup.
                    JSONArray array = new JSONArray(body);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        bannerImages.add(item.getString("image"));
                        bannerTitles.add(item.getString("title"));
                        bannerEvents.add(item.getString("event"));
                        // Gson maps the same object again into Banner to pick up fields the string
                        // lists lack, such as jump type and poem id.
                        banners.add(new Gson().fromJson(item.toString(), Banner.class));
                    }
                    // The OkHttp callback runs off the main thread, so the view is touched only
                    // after posting to the UI thread.
                    activity.runOnUiThread(() -> setBannerUi(activity, banner));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void init(){
        bannerImages.clear();
        bannerTitles.clear();
        bannerEvents.clear();
        banners.clear();
    }

    /**
     * Runs on the UI thread once the lists hold the whole feed; the tap listener set below reads
     * those lists by position at tap time.
     */
    private void setBannerUi(Activity activity,com.youth.banner.Banner banner){
        ////设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        ////设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(final Context context, Object path, ImageView imageView) {
                // The loader gets the carousel's context. Glide rejects loads into a destroyed
                // activity, so those loads are skipped. The cast requires the carousel to sit in
                // an activity.
                if(context != null){
                    Activity activity = (Activity) context;
                    if(!activity.isDestroyed())  {
                        Glide.with(context).load(path).into(imageView);
                    }
                }
            }
        });
        ////设置图片集合
        banner.setImages(bannerImages);
        ////设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        ////设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(bannerTitles);
        ////设置自动轮播
        banner.isAutoPlay(true);
        ////设置轮播时间
        banner.setDelayTime(3000);
        banner.setBackgroundResource(R.drawable.banner_background);
        ////设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        ////banner设置方法全部调用完毕时最后调用
        banner.start();
        // Kept so the tap handler can ask which record ids have already been read.
        GscsdApplication application = (GscsdApplication)activity.getApplication();
        banner.setOnBannerListener(position -> {
            // Positions come from the carousel and index the lists filled in setBanner; with three
            // entries, a tap on the second reads index 1 of banners and bannerEvents.
            int jumpType = banners.get(position).getJumpType();
            switch (jumpType){
                case 1:
                    // Type 1: the event is a record id; a read record opens RecordActivity, an
                    // unread one RecordReadActivity, both in exercise mode with the read flag
                    // passed on.
                    boolean isRead = application.isRead(bannerEvents.get(position));
                    if(isRead){
                        RecordActivity.start(activity, bannerEvents.get(position), RecordActivity.EXERCISE_MODE, isRead);
                    }else{
                        RecordReadActivity.start(activity, bannerEvents.get(position), RecordReadActivity.EXERCISE_MODE, isRead);
                    }
                    break;
                case 2:
                    // Type 2: the event is opened as a URL in the in-app web page.
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    String url =bannerEvents.get(position);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    break;
                case 3:
                    // Type 3: the event has the form package=content, so a.b.c=x gives package
                    // a.b.c and content x.
                    String strPackageName =bannerEvents.get(position).split("=")[0];
                    String strContent =bannerEvents.get(position).split("=")[1];
                    // This one package name opens a WeChat mini program instead of an installed
                    // app.
                    if(strPackageName.equals("com.ihanzi.match")){
                        // If the static API is not set yet, this tap only creates and registers it
                        // and returns; the mini program opens on a later tap.
                        if(GscsdApplication.iwxapi == null){
                            regToWx(activity);
                            return;
                        }
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;     ////正式版
                        GscsdApplication.iwxapi.sendReq(req);
                    }else{
                        // An installed package is started through its launch intent, and any
                        // exception while starting it falls back to the store page.
                        if(isApplicationExist(activity,strPackageName) ){
                            PackageManager packageManager = activity.getPackageManager();
                            Intent intent2 = packageManager.getLaunchIntentForPackage(strPackageName);
                            try{
                                activity.startActivity(intent2);
                            }catch (Exception e){
                                Uri uri = Uri.parse("market://details?id=" + strPackageName);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(it);
                            }
                        }else{
                            // A package that is not installed opens its details page through the
                            // market: scheme.
                            Uri uri = Uri.parse("market://details?id=" + strPackageName);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        }
                    }
                    break;
                case 4:
                    // Type 4 ignores the event and opens the book list.
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, TnsjBookListActivity.class);
                    activity.startActivity(intent1);
                    break;
                case 5:
                    // Type 5 ignores the event and builds a fixed order: one goods line of 2 units
                    // at price 38, with total_amount 76 matching 2 × 38.
                    JSONArray array = new JSONArray();
                    JSONObject pingguo = new JSONObject();
                    try {
                        pingguo.put("goods_id", "tea001");
                        pingguo.put("goods_name", "普洱茶");
                        pingguo.put("quantity", 2);
                        pingguo.put("price", 38);
                        pingguo.put("promotion_type", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(pingguo);
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("total_amount", 76);
                        postData.put("subject", "助农自动售货机订单");
                        postData.put("terminal_sn", "************");
                        postData.put("client_sn", "*************");
                        postData.put("operator", "售货机");
                        postData.put("goods_details", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The order is sent as a JSON POST on OkHttp's own thread, so the tap handler
                    // returns without waiting for a reply.
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, postData.toString());
                    OkHttpClient httpClient = new OkHttpClient();
                    Request request2 = new Request.Builder().url("https://vsi-api.shouqianba.com/upay/v2/precreate").post(body).build();

                    httpClient.newCall(request2).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                        }
                    });
                    break;

                // Any other jump type does nothing on tap.
                default:
                    break;
            }

        });

    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
     * has one, such as the main thread.
     */
    private void startQuery(){

        final Handler handler=new Handler();//实例化一个Handler对象
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // Each run queries first, then re-posts itself with the next delay while hasStatus
                // is false.
                queryOrderStatus();
                if(!hasStatus){
                    handler.postDelayed(this, dealyTimes[index++]);
                }
            }
        };
        // The first query is also delayed, by dealyTimes[0], rather than run at once.
        handler.postDelayed(runnable, dealyTimes[index++]);

    }

    /**
     * Posts a fixed terminal number and order number as JSON to the query endpoint without waiting
     * for the reply.
     */
    private void queryOrderStatus(){
        JSONObject json = new JSONObject();
        try {
            json.put("terminal_sn", "010382829292929");
            json.put("sn", "7894259244061958");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json.toString());
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url("https://vsi-api.shouqianba.com/upay/v2/query").post(body).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }
    /**
     * Wraps the given goods details in an order record marked paid and delivered, and posts it
     * asynchronously.
     */
    private void addOrderToServer(JSONObject strContent){
        JSONObject postData = new JSONObject();
        try {
            postData.put("order_id", "339832300430012");
            postData.put("order_total", 76);
            postData.put("order_pay_status", "payed");
            postData.put("order_out_status", "success");
            postData.put("goods_details", strContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postData.toString());
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url("http://order-server.example/order/v2/add").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });


    }
    /**
     * Creates the WeChat API with the app id, registers that id, and stores the API in the
     * application's static field that the type 3 handler checks.
     */
    private void regToWx(Context context){
        GscsdApplication.iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        GscsdApplication.iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
    /**
     * Draws the daily reading card: the background resource sets the bitmap size, then black text
     * in the asset font is drawn centred on it. For a 1080 by 600 background, the title is drawn
     * at 130 px with its baseline at x 540, y 300, and the author and content line at 100 px at y
     * 450.
     */
    private Bitmap generateMrydPic(Context context, String poemTitle, String poemAuthor, String poemContent){
        Bitmap cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_mryd_bg);
        // ARGB_4444 uses half the memory of ARGB_8888 at the cost of colour depth.
        Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(cover, new Matrix(), new Paint() );
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("black"));
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/simkai.ttf"));

        paint.setTextSize(130);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // With CENTER alignment the x coordinate is the horizontal middle of the text, while y
        // stays the baseline.
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(poemTitle, cover.getWidth()/2, cover.getHeight()/2, paint);
        paint.setTextSize(100);
        canvas.drawText(poemAuthor + " · "+poemContent, cover.getWidth()/2, cover.getHeight()/2 + 150, paint);

        return bitmap;
    }
    private String getImgPath(Activity activity, String poemTitle, String poemAuthor, String poemContent){
        // Cards are stored under the app's private files directory, in sinology/banner_mryd.
        File fileDir  = new File(activity.getFilesDir().getAbsolutePath() + "/sinology/" + "banner_mryd");
        if(!fileDir.exists()){
            boolean result = fileDir.mkdirs();
            LogUtils.d("BannerUtil", "新建目录 " + fileDir.getAbsolutePath() + " 结果："+result);
        }

        // The file is named after the first banner's poem id, so banners must not be empty, and
        // the title and text arguments matter only when that file does not yet exist.
        File fileBitmap = new File(fileDir , banners.get(0).getPoemId()+".png");
        try {
            // An existing file is reused as it is, so each poem id gets at most one drawn card.
            if(fileBitmap.exists()){
                LogUtils.d("BannerUtil", "每日一读图片已存在："+fileBitmap.getAbsolutePath());
                return fileBitmap.getAbsolutePath();
            }
            FileOutputStream out = new FileOutputStream(fileBitmap);
            Bitmap tempBitmap = generateMrydPic(activity, poemTitle, poemAuthor, poemContent);
            // PNG is lossless, so the quality value 75 has no effect.
            tempBitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.d("BannerUtil", "新建每日一读图片："+fileBitmap.getAbsolutePath());
        // The path is returned even when writing threw, since the exceptions are only printed.
        return  fileBitmap.getAbsolutePath();
    }

    /**
     * Scans every installed package for an exact name match; a null list counts as not installed.
     */
    private boolean isApplicationExist(Activity activity,String packageName) {
        final PackageManager packageManager = activity.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
