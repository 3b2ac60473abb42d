/*
 * End-to-end Robolectric tests of the app's fifth tab, MyFragment. Each test makes a fresh user
 * through AppRun, and most seed the server first with uploads, task progress or favourites over
 * NetUtil. The test then signs in, starts GuideActivity and MainActivity and clicks into the tab.
 * Assertions check the visible views and also what lies behind them: the local account read
 * through DataOperator, the "head" shared preferences, and the server's replies to login, history
 * and share-list requests. The helpers share the sign-in-and-open sequence (myPage), the lookup of
 * a sub-tab page by its pager tag (list) and a forced measure and layout so that RecyclerView rows
 * exist before they are read (row).
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soundcloud.android.crop.CropImageActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.AgreementActivity;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.UpdatePWActivity;
import com.valdaria.sinology.ui.fragment.MyFragment;
import com.valdaria.sinology.widget.Adapter.GridViewAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import util.DataOperator;

/** The my page (tab 5): the header, nickname, avatar, its lists, settings and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest {
    /**
     * Used both to sign in through AppRun and, md5-hashed by OKUtil, in the raw login that
     * serverNickname sends.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void headerShowsNameNicknameBestScoreStudyCountAndLevel() throws Exception {
        String user = AppRun.newUser("my");
        String token = AppRun.serverUser(user, PASSWORD);
        // Two uploads of the same text, one full recording and one at half. The header is expected
        // to show 100 as the best score and 2 as the study count.
        AppRun.upload(token, "00028", AppRun.recording(1));
        AppRun.upload(token, "00028", AppRun.recording(0.5));
        // With task set, send goes to setTaskInfo. Level index i=2 is expected back as "3/24" in
        // the header, so the header shows the index plus one.
        send(token, "{\"t\":\"" + token + "\",\"i\":2,\"si\":1}", true);
        View my = myPage(user).getView();
        assertEquals(user, text(my, R.id.my_user));
        // No nickname has been set, so the nickname field is expected to show the user name.
        assertEquals(user, text(my, R.id.my_nickname));
        assertEquals("100分", text(my, R.id.best_score));
        assertEquals("2首", text(my, R.id.study_count));
        assertEquals("3/24关", text(my, R.id.task_index));
    }

    @Test
    public void editedNicknameIsStoredAndSent() throws Exception {
        String user = AppRun.newUser("nick");
        View my = myPage(user).getView();
        // The first click of the edit button makes the field editable and the second one saves, so
        // the text must be typed between the two clicks.
        my.findViewById(R.id.edit_nickname_btn).performClick();
        ((EditText) my.findViewById(R.id.my_nickname)).setText("静夜思者");
        my.findViewById(R.id.edit_nickname_btn).performClick();
        assertEquals("静夜思者", DataOperator.getCurrentAccount(my.getContext()).getNickname());
        // The server copy is read back through a fresh login reply, which carries a "nickname"
        // field.
        AppRun.await(() -> "静夜思者".equals(serverNickname(user)));
    }

    @Test
    public void newAvatarIsCroppedUploadedAndShownFromTheServer() throws Exception {
        String user = AppRun.newUser("pic");
        MyFragment my = myPage(user);
        my.getView().findViewById(R.id.changeHeadPic).performClick();
        // The avatar button shows a PopupWindow, and Robolectric keeps the latest one on the
        // application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_photo_list).performClick();
        Activity main = my.getActivity();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 300 by 200 source. The avatar that comes back is asserted to be 150 by 150, so the
        // crop and upload path yields a square of that size whatever the source's proportions.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picked file to the fragment as if the gallery had answered. The app is then
        // expected to start the cropper for a result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // The crop screen runs for real with the app's own intent. Its result code and data are
        // then handed back to MainActivity as the reply to that crop request.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppRun.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));

        // The next starts of the app read the picture's address from the share list and show it.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.await(() -> !main.getSharedPreferences("head", Context.MODE_PRIVATE).getString("headImg", "").isEmpty());
        // A second start reads the stored address when its my page is built, so the image must
        // come from the server rather than from the crop.
        MyFragment again = myFragment(Robolectric.buildActivity(MainActivity.class).setup().get());
        ImageView head = again.getView().findViewById(R.id.cireimage);
        // Picasso hands its results to the main thread in batches 200 ms apart: let the clock run.
        long end = System.currentTimeMillis() + 20000;
        while (!(head.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertEquals(150, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        assertEquals(150, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void thePopupGridShowsEachCellsOwnPictureAndText() {
        Context app = RuntimeEnvironment.getApplication();
        Drawable[] pictures = {new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)};
        GridView grid = new GridView(app);
        // With a null label array the cell's text is expected to stay empty rather than fail.
        View plain = new GridViewAdapter(app, pictures, null).getView(0, null, grid);
        assertEquals("", text(plain, R.id.imgTxt));
        GridViewAdapter cells = new GridViewAdapter(app, pictures, new String[]{"相机", "相册"});
        // scrolling hands the first cell's view back for the second
        View second = cells.getView(1, cells.getView(0, null, grid), grid);
        assertEquals("相册", text(second, R.id.imgTxt));
        assertSame(pictures[1], second.findViewById(R.id.imageViewId).getBackground());
    }

    @Test
    public void historyListsScoresAndOpensTheTextInHistoryMode() throws Exception {
        String user = AppRun.newUser("hist");
        AppRun.upload(AppRun.serverUser(user, PASSWORD), "00028", AppRun.recording(1));
        MyFragment my = myPage(user);
        my.getView().findViewById(R.id.tab_my_history).performClick();
        // Sub-tab 1 of the pager holds the history list.
        RecyclerView list = list(my, 1);
        View row = row(list, 0);
        assertTrue(texts(row).contains("100分"));
        row.performClick();
        Intent open = AppRun.nextStarted();
        String screen = open.getComponent().getClassName();
        // Either recording screen is accepted, as the test only fixes which text opens and in
        // which study mode.
        assertTrue(screen.equals(RecordActivity.class.getName()) || screen.equals(RecordReadActivity.class.getName()));
        assertEquals("00028", open.getStringExtra("pid"));
        assertEquals(3, open.getIntExtra("studyMode", -1));
    }

    @Test
    public void favouritesShowUnfinishedOrTheScoreAndOpenTheText() throws Exception {
        String user = AppRun.newUser("fav");
        String token = AppRun.serverUser(user, PASSWORD);
        AppRun.upload(token, "00028", AppRun.recording(1));
        // With task false, send goes to the favourite toggle. 00028 has a scored upload and 00002
        // has none.
        send(token, "{\"t\":\"" + token + "\",\"pid\":\"00028\"}", false);
        send(token, "{\"t\":\"" + token + "\",\"pid\":\"00002\"}", false);
        MyFragment my = myPage(user);
        my.getView().findViewById(R.id.tab_my_collect).performClick();
        RecyclerView list = list(my, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not fixed, so the texts of both rows are joined before they are searched
        // for the unfinished marker and the score.
        String all = texts(row(list, 0)) + texts(row(list, 1));
        assertTrue(all, all.contains("未完成") && all.contains("100"));
        row(list, 0).performClick();
        assertEquals(0, AppRun.nextStarted().getIntExtra("studyMode", -1));
    }

    @Test
    public void shareRowIsDeletedAfterTheConfirmPopup() throws Exception {
        String user = AppRun.newUser("share");
        AppRun.upload(AppRun.serverUser(user, PASSWORD), "00028", AppRun.recording(1));
        MyFragment my = myPage(user);
        my.getView().findViewById(R.id.tab_my_share).performClick();
        // Sub-tab 3 holds the share list. Its rows arrive from the server after the adapter is
        // set, hence the wait for one item.
        RecyclerView list = list(my, 3);
        AppRun.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(list, 0)).contains("100分"));
        // Tapping a share row shows a confirm popup, and its delete button removes the share.
        row(list, 0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();
        AppRun.await(() -> list.getAdapter().getItemCount() == 0);
        // The server's share list for the user must come back as an empty JSON array, not merely
        // an empty local list.
        assertEquals("[]", shareIds(user));
    }

    @Test
    public void settingsClearCacheFeedbackAgreementAndPassword() throws Exception {
        String user = AppRun.newUser("set");
        MyFragment my = myPage(user);
        my.getView().findViewById(R.id.tab_my_option).performClick();
        RecyclerView list = list(my, 4);
        // Four settings rows in this order: clear cache, the mini-program launch, the agreement
        // and the password screen. The row clicks below rely on that order.
        assertEquals(4, list.getAdapter().getItemCount());

        // A file under the user's folder that clear cache must remove once the dialog is
        // confirmed.
        File mine = new File(OKUtil.getUserPath(user), "00028.wav");
        mine.getParentFile().mkdirs();
        assertTrue(mine.createNewFile());
        row(list, 0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> !mine.exists());

        // The request reaches the real WeChat SDK, which sends it on only to a genuine WeChat app.
        IWXAPI sdk = GscsdApplication.iwxapi;
        List<BaseReq> sent = new ArrayList<>();
        // The proxy records each sendReq argument and forwards every call, sendReq included, to
        // the SDK object that was in place.
        GscsdApplication.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                });
        row(list, 1).performClick();
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        // The nickname was never changed, so both query values equal the user name.
        assertEquals("pages/addrInfo/addrInfo?username=" + user + "&nickname=" + user, req.path);
        row(list, 2).performClick();
        assertEquals(AgreementActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        row(list, 3).performClick();
        assertEquals(UpdatePWActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        String user = AppRun.newUser("out");
        MyFragment my = myPage(user);
        Context context = my.getContext();
        String token = DataOperator.getCurrentAccount(context).getToken();
        // A non-empty "headImg" is stored first so that the test can show logout resetting it to
        // an empty string.
        context.getSharedPreferences("head", Context.MODE_PRIVATE).edit().putString("headImg", "x").commit();
        my.getView().findViewById(R.id.tab_my_option).performClick();
        my.getView().findViewById(R.id.logout_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda passed to AppRun.await keep the intent it found.
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = AppRun.nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        DataOperator data = new DataOperator(context);
        SinologyAccount account = data.queryDataFirst(data.getRealm().where(SinologyAccount.class).equalTo("user", user));
        // The local account row is still found by user after logout, with its state expected to be
        // 0.
        assertEquals(0, account.getState());
        assertEquals("", context.getSharedPreferences("head", Context.MODE_PRIVATE).getString("headImg", null));
        // Asks for the history with the old token. A ret of -1 shows that the server no longer
        // accepts it.
        assertEquals(-1, new JSONObject(new String(new NetUtil().getHistory(
                AppRun.frame("{\"t\":\"" + token + "\",\"s\":0}")), StandardCharsets.UTF_8)).getInt("ret"));
    }

    // ---- helpers ----

    /** Registers and logs in on the server as another device would; returns the token. */


    /** setTaskInfo when task, else the favourite toggle. */
    private static void send(String token, String json, boolean task) {
        // Opens one connection per call and closes it after the request. A null reply fails the
        // test.
        NetUtil net = new NetUtil();
        assertNotNull(task ? net.setTaskInfo(AppRun.frame(json)) : net.favorite(AppRun.frame(json)));
        net.close();
    }

    private static String serverNickname(String user) {
        try {
            NetUtil net = new NetUtil();
            // Logs in as a second client would, with the md5 of PASSWORD, and takes the nickname
            // from the reply JSON.
            byte[] reply = net.login(AppRun.frame(new JSONObject().put("user", user).put("passwd", OKUtil.md5String(PASSWORD)).toString()));
            net.close();
            return new JSONObject(new String(reply, StandardCharsets.UTF_8)).getString("nickname");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String shareIds(String user) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                NetUtil.POEM_SHAER_LIST + "?userName=" + user).openConnection();
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONArray("result").toString();
    }

    /** Signs in, starts the app from its launcher (which syncs the account's lists) and opens the my tab. */
    private static MyFragment myPage(String user) {
        AppRun.signIn(user, PASSWORD);
        Robolectric.buildActivity(GuideActivity.class).setup();
        Activity main = AppRun.open();
        return myFragment((MainActivity) main);
    }

    private static MyFragment myFragment(MainActivity main) {
        // Clicking the tab adds MyFragment if it is not there yet. The fragment manager is then
        // scanned for it by type.
        main.findViewById(R.id.tab_my).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        throw new AssertionError("no my page");
    }

    /** The list of the my page's sub-tab pos. */
    private static RecyclerView list(MyFragment my, int pos) {
        Fragment[] page = new Fragment[1];
        // The tag follows the pattern FragmentPagerAdapter uses for the page at pos. The page
        // counts as ready only once both the fragment and its view exist.
        AppRun.await(() -> (page[0] = my.getActivity().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":" + pos)) != null && page[0].getView() != null);
        RecyclerView list = page[0].getView().findViewById(R.id.recycle_content);
        // The list's adapter is set later than the view is created, so callers would otherwise see
        // a null adapter.
        AppRun.await(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(RecyclerView list, int i) {
        // An exact 1080 by 1920 measure and layout makes the RecyclerView bind its visible rows.
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        // EditText and Button are TextViews too, so their text is collected. Each piece ends with
        // a space so words from neighbouring views stay apart.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
