/*
 * Robolectric tests that drive the recitation screens from start to finish. Each test signs in,
 * opens a poem or lesson screen and feeds the shadow microphone a chosen mix of alternating ±3000
 * samples and zeros. It then presses an upload button and hands the queued upload intent to the
 * one UploadService instance built in setup. Assertions read the score views, and the
 * per-character colors recovered by drawing each line onto an intercepting Canvas. They also read
 * the account's best score and task index, and the local History rows. Some tests also ask the
 * server directly through NetUtil what it stored for the account.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.RecordHelper;
import com.valdaria.sinology.common.UploadService;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.OtherRecordActivity;
import com.valdaria.sinology.ui.ShowTyepActivity;
import com.valdaria.sinology.ui.adapter.MyHistoryRecAdapter;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.UploadDialog;
import com.valdaria.sinology.widget.PassGameDailog;
import com.valdaria.sinology.widget.PinyinText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import util.DataOperator;

/**
 * Recording jobs: recite 静夜思 (26 characters) or a 弟子规 lesson (24) into the microphone and have it scored by the
 * stand-in (a silent slice per character is wrong), replay it, see it in the history, share it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Total samples every simulated recording yields; callers pass the voiced share as a fraction
     * of it, e.g. SAMPLES / 2 gives 4000 voiced then 4000 zeros, which the tests expect to score
     * 50 with 13 of 26 characters read.
     */
    static final int SAMPLES = 8000;

    /**
     * Appended to by the media info provider installed in signIn; tests compare its size before
     * and after playback, or its last element against the expected recording.
     */
    private final List<DataSource> heard = new CopyOnWriteArrayList<>();
    private Application app;
    /**
     * Built directly rather than by the system; runUpload feeds it the started intents by hand and
     * signIn hands out its binder for bindService.
     */
    private UploadService service;
    private SinologyAccount account;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // A fresh user per test; the field keeps this snapshot for its user name and token, while
        // account() rereads the stored account for changing values.
        account = AppRun.signIn(AppRun.newUser("rec"), "secret1");
        // the guide page imports the texts
        Robolectric.buildActivity(GuideActivity.class).setup();
        // Polls until the guide page has started another activity, and setup goes on only after
        // that.
        AppRun.await(() -> AppRun.nextStarted() != null);
        // Granted up front so the recording screens find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric neither creates a started service nor binds a bound one: the test runs the one upload service
        service = Robolectric.buildService(UploadService.class).create().get();
        // Any bindService to UploadService receives this instance's binder, so the screens and
        // runUpload act on the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(null));
        // Every prepared source is recorded and reported as 1000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            heard.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void clearMicrophone() {
        // The shadow's source is static state; clearing it keeps one test's speak source from
        // feeding the next test's recorder.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void halfVoicedRecitationIsScoredMarkedAndStored() throws Exception {
        Activity screen = openPoem();
        record(screen, SAMPLES / 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_layout).getVisibility());
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> screen.findViewById(R.id.comp_layout).getVisibility() == View.VISIBLE);

        assertEquals("50", text(screen, R.id.comp_score));
        assertEquals("共26字，读出13字", text(screen, R.id.comp_score_desc));
        assertEquals(View.GONE, screen.findViewById(R.id.comp_retest).getVisibility());
        // title, author and a line and a half are read (fast), the rest is marked (no pace)
        assertEquals("000F|000F|00000F|00111F|11111N|11111N", lines(screen));
        // At 50 the pass dialog is still the latest dialog and is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PassGameDailog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first scored attempt sets the account's best score.
        assertEquals(50, account().getBestScore());
        History history = history("00028");
        assertEquals("静夜思", history.getName());
        assertEquals("50", history.getScore());
        // The stored result is JSON that carries the score again under "sc".
        assertEquals(50, new JSONObject(history.getResult()).getInt("sc"));
    }

    @Test
    public void silentRecitationMarksEveryCharacterAndKeepsTheBest() {
        Activity screen = openPoem();
        record(screen, SAMPLES);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "100".equals(text(screen, R.id.comp_score)));
        assertEquals(100, account().getBestScore());

        // comp_replay returns to the play layout, so record can tap play_btn_record again.
        screen.findViewById(R.id.comp_replay).performClick();
        record(screen, 0);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "0".equals(text(screen, R.id.comp_score)));
        assertEquals("111N|111N|11111N|11111N|11111N|11111N", lines(screen));
        assertEquals("0", history("00028").getScore());
        assertEquals(100, account().getBestScore());
    }

    @Test
    public void cancelGoesBackAndReplayRecordsAgain() {
        Activity screen = openPoem();
        record(screen, SAMPLES);
        screen.findViewById(R.id.record_btn_cancel).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.record_layout).getVisibility());

        screen.findViewById(R.id.play_btn_record).performClick();
        // The silent source must be installed before the replay tap so the second take reads from
        // it.
        AtomicInteger again = speak(0);
        screen.findViewById(R.id.record_btn_replay).performClick();
        AppRun.await(() -> again.get() >= SAMPLES);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_layout).getVisibility());
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "0".equals(text(screen, R.id.comp_score)));
    }

    @Test
    public void backgroundFinishesTheScreenAndTheResultStillArrives() throws Exception {
        Activity screen = openPoem();
        record(screen, SAMPLES / 2);
        press(screen, R.id.record_btn_record);
        shadowOf(Looper.getMainLooper()).idle();
        uploadDialog(screen).getDialog().findViewById(R.id.upload_bg).performClick();
        assertTrue(screen.isFinishing());
        // The upload runs after the screen is finishing: the server scores it, but no local
        // history row is written.
        runUpload();
        AppRun.await(() -> scoredOnServer("00028"));
        assertNull(history("00028"));

        // the next start of the app brings the scored recitation down from the server
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.await(() -> history("00028") != null);
        assertEquals("50", history("00028").getScore());
    }

    @Test
    public void failedUploadShowsTheFailureWithRetest() throws Exception {
        Activity screen = openPoem();
        record(screen, SAMPLES);
        // the account is signed in somewhere else: this session is no longer valid
        AppRun.serverLogin(account.getUser(), "secret1");
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> screen.findViewById(R.id.comp_layout).getVisibility() == View.VISIBLE);
        assertEquals("", text(screen, R.id.comp_score));
        assertEquals("登录已失效，请重新登录", text(screen, R.id.comp_score_desc));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comp_retest).getVisibility());
        assertNull(history("00028"));

        // retest: the recording is gone from the device, so nothing reaches the server
        new File(RecordHelper.getWavPath(account.getUser(), "00028")).delete();
        upload(screen, R.id.comp_retest);
        AppRun.await(() -> "服务器连接异常".equals(text(screen, R.id.comp_score_desc)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comp_retest).getVisibility());
        assertEquals(0, account().getBestScore());
    }

    @Test
    public void replayOwnRecording() {
        Activity screen = openPoem();
        record(screen, SAMPLES);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "100".equals(text(screen, R.id.comp_score)));
        screen.findViewById(R.id.comp_play).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comp_stop).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.comp_play).getVisibility());
        // Compared by DataSource equality against a source built from the same file path.
        assertEquals(ownRecording(), lastHeard());
        screen.findViewById(R.id.comp_stop).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.comp_play).getVisibility());
    }

    @Test
    public void historyFromMyPageShowsTheScoreAndFetchesTheRecording() {
        Activity screen = openPoem();
        record(screen, SAMPLES / 2);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "50".equals(text(screen, R.id.comp_score)));
        File wav = new File(RecordHelper.getWavPath(account.getUser(), "00028"));
        long size = wav.length();
        assertTrue(wav.delete());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.tab_my_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = historyList(main);
        // Measuring and laying out the list makes the RecyclerView create child views, so
        // getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Activity history = AppRun.open();
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_layout).getVisibility());
        assertEquals("50", text(history, R.id.history_score));
        assertEquals("13", text(history, R.id.history_score_desc));
        // Badge letters are stripped, so only the per-character marks are compared.
        assertEquals("000|000|00000|00111|11111|11111", lines(history).replaceAll("[FSN-]", ""));

        history.findViewById(R.id.history_play).performClick();
        AppRun.await(() -> history.findViewById(R.id.history_stop).getVisibility() == View.VISIBLE);
        assertEquals(size, wav.length());
        assertEquals(ownRecording(), lastHeard());
    }

    @Test
    public void shareWithoutWeChatOnlySaysSo() {
        Activity screen = openPoem();
        record(screen, SAMPLES);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "100".equals(text(screen, R.id.comp_score)));
        // Drains every activity start queued so far, so the later null check sees only what the
        // share tap starts.
        while (AppRun.nextStarted() != null) {
            continue; // the screen's own permission request
        }
        // Counts services started so far, since earlier uploads already appear in the list.
        int services = shadowOf(app).getAllStartedServices().size();
        screen.findViewById(R.id.comp_share).performClick();
        assertEquals("您没有安装微信客户端,请自行下载!", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());
        assertEquals(services, shadowOf(app).getAllStartedServices().size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void otherTextLessonPlaysItsLinesAndIsScoredUnderItsLessonName() {
        Intent intent = new Intent(app, ShowTyepActivity.class).putExtra("type", "dzg").putExtra("queryType", "")
                .putExtra("showTitle", "弟子规");
        Activity lessons = Robolectric.buildActivity(ShowTyepActivity.class, intent).setup().get();
        assertEquals("弟子规", text(lessons, R.id.show_title));
        RecyclerView list = lessons.findViewById(R.id.recycle_content);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("第一课", text(lessons, R.id.lib_index));
        list.getChildAt(0).performClick();
        Activity screen = AppRun.open();
        assertEquals("dzg|1", screen.getIntent().getStringExtra("pid"));

        int before = heard.size();
        screen.findViewById(R.id.play_btn_play).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_btn_stop).getVisibility());
        // One play tap prepares 8 media sources.
        assertEquals(before + 8, heard.size());

        record(screen, SAMPLES / 2);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "50".equals(text(screen, R.id.comp_score)));
        History history = history("dzg|1");
        // Lesson history rows are stored under the pid, with a name built from the title and
        // lesson number.
        assertEquals("弟子规 第1课", history.getName());
        assertEquals("50", history.getScore());
    }

    @Test
    public void otherTextInTaskModeAdvancesTheTaskOverSeventy() throws Exception {
        Activity screen = lesson(new Intent().putExtra("studyMode", 1));
        record(screen, SAMPLES / 2);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "50".equals(text(screen, R.id.comp_score)));
        assertEquals("您的错误有点多，需要继续努力才能过关哦！", text(screen, R.id.comp_score_desc));
        assertEquals(0, account().getTaskSubIndex());

        screen.findViewById(R.id.comp_replay).performClick();
        record(screen, SAMPLES * 3 / 4);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "75".equals(text(screen, R.id.comp_score)));
        assertEquals(1, account().getTaskSubIndex());
        AppRun.await(() -> serverTaskStep() == 1);
    }

    @Test
    public void cancellingALessonsUploadBeforeTheServiceBindsWaitsForIt() {
        Activity screen = lesson(new Intent());
        record(screen, SAMPLES);
        sendAndCancel(screen, R.id.record_btn_record);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_layout).getVisibility());
    }

    @Test
    public void aLessonsFailedUploadShowsTheFailure() {
        Activity screen = lesson(new Intent());
        record(screen, SAMPLES);
        // the account is signed in somewhere else: this session is no longer valid
        AppRun.serverLogin(account.getUser(), "secret1");
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> screen.findViewById(R.id.comp_layout).getVisibility() == View.VISIBLE);
        assertEquals("测试失败，请检查网络是否畅通！", text(screen, R.id.comp_score));
        assertNull(history("dzg|1"));
    }

    @Test
    public void retestOnAHandedOverLessonResultScoresTheSavedRecording() {
        Activity screen = lesson(new Intent());
        record(screen, SAMPLES / 2);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> "50".equals(text(screen, R.id.comp_score)));

        Activity result = lesson(new Intent().putExtra("upload", true).putExtra("result", history("dzg|1").getResult()));
        assertEquals("50", text(result, R.id.comp_score));
        ((TextView) result.findViewById(R.id.comp_score)).setText("");
        upload(result, R.id.comp_retest);
        AppRun.await(() -> "50".equals(text(result, R.id.comp_score)));
    }

    @Test
    public void poemInTaskModeAdvancesTheTaskOverSeventy() {
        Intent intent = new Intent(app, RecordReadActivity.class).putExtra("pid", "00028").putExtra("studyMode", 1)
                .putExtra("isRead", false);
        Activity screen = Robolectric.buildActivity(RecordReadActivity.class, intent).setup().get();
        record(screen, SAMPLES * 3 / 4);
        upload(screen, R.id.record_btn_record);
        AppRun.await(() -> screen.findViewById(R.id.comp_layout).getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(text(screen, R.id.comp_score)) > 70);
        assertEquals(1, account().getTaskSubIndex());
        AppRun.await(() -> serverTaskStep() == 1);
    }

    // ---- helpers ----

    /** The task step the server keeps for the account (read by signing in elsewhere). */
    private int serverTaskStep() {
        // Signs in with the password's MD5 on a fresh connection and reads "si" from the reply;
        // both tests call it only as their last step.
        try {
            NetUtil net = new NetUtil();
            // The request is framed by AppRun.frame before sending.
            byte[] reply = net.login(AppRun.frame(new JSONObject().put("user", account.getUser())
                    .put("passwd", OKUtil.md5String("secret1")).toString()));
            net.close();
            // Any network or JSON failure is rethrown unchecked, so the surrounding await fails
            // the test.
            return new JSONObject(new String(reply, "UTF-8")).getInt("si");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private DataSource ownRecording() {
        // Built from the plain file path so it equals the source the player was given for the
        // saved recording.
        return DataSource.toDataSource(app, Uri.parse(RecordHelper.getWavPath(account.getUser(), "00028")));
    }

    private DataSource lastHeard() {
        // Throws if nothing has been played yet.
        return heard.get(heard.size() - 1);
    }

    private Activity openPoem() {
        // studyMode 0 and isRead false open poem 00028 for a free recitation, unlike the task-mode
        // test.
        Intent intent = new Intent(app, RecordReadActivity.class).putExtra("pid", "00028").putExtra("studyMode", 0)
                .putExtra("isRead", false);
        return Robolectric.buildActivity(RecordReadActivity.class, intent).setup().get();
    }

    /** The 弟子规 lesson's screen, with these extras. */
    private Activity lesson(Intent extras) {
        // putExtras adds the caller's extras to the pid.
        Intent intent = new Intent(app, OtherRecordActivity.class).putExtra("pid", "dzg|1").putExtras(extras);
        return Robolectric.buildActivity(OtherRecordActivity.class, intent).setup().get();
    }

    /** Taps record and speaks: the microphone gives voiced samples, then silence, SAMPLES in all. */
    private void record(Activity screen, int voiced) {
        // The source is installed before the tap so the recorder reads from it; the wait ends once
        // all SAMPLES are consumed.
        AtomicInteger read = speak(voiced);
        screen.findViewById(R.id.play_btn_record).performClick();
        AppRun.await(() -> read.get() >= SAMPLES);
    }

    /** The microphone from now on: voiced samples, then silence, SAMPLES in all; returns the count read. */
    static AtomicInteger speak(int voiced) {
        AtomicInteger read = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Caps each read at what remains, e.g. size 1024 with 7500 already read gives 500;
                // once SAMPLES are read it returns 0.
                int n = Math.min(size, SAMPLES - read.get());
                for (int i = 0; i < n; i++) {
                    // read.get() stays at the chunk start during the loop, so read.get() + i is
                    // the absolute sample index. For voiced 4000 and a chunk starting at 3500, the
                    // first 500 samples are ±3000 and the rest are 0.
                    data[offset + i] = read.get() + i < voiced ? (short) (i % 2 == 0 ? 3000 : -3000) : 0;
                }
                // Advanced only after filling, which keeps the index arithmetic above consistent
                // within one call.
                read.addAndGet(n);
                return n;
            }
        });
        return read;
    }

    /** Taps an upload button (UploadDialog shows), then the system runs the started upload. */
    private void upload(Activity screen, int button) {
        // The dialog is asserted before the service runs, so a test can act on the dialog between
        // the two steps by calling press alone.
        press(screen, button);
        runUpload();
    }

    private void press(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Runs the pending fragment transaction so the dialog can be found by tag at once.
        screen.getFragmentManager().executePendingTransactions();
        assertTrue(uploadDialog(screen).getDialog().isShowing());
    }

    /** Taps an upload button, then the dialog's cancel at once (the service has not bound yet) and again after. */
    static void sendAndCancel(Activity screen, int button) {
        screen.findViewById(button).performClick();
        screen.getFragmentManager().executePendingTransactions();
        View cancel = uploadDialog(screen).getDialog().findViewById(R.id.upload_cancel);
        cancel.performClick();
        // Runs the posted main-looper work, such as the service connection, between the two cancel
        // taps.
        shadowOf(Looper.getMainLooper()).idle();
        cancel.performClick();
    }

    private void runUpload() {
        Intent started;
        do {
            // (Robolectric also lists the service's own intent, which has no extras)
            started = shadowOf(app).getNextStartedService();
        } while (started.getStringExtra("wavPath") == null);
        // Delivered by hand with flags 0 and start id 1.
        service.onStartCommand(started, 0, 1);
    }

    private static UploadDialog uploadDialog(Activity screen) {
        // The dialog is looked up by the tag "UploadDialog".
        return (UploadDialog) screen.getFragmentManager().findFragmentByTag("UploadDialog");
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each line as drawn: its characters, 1 red (wrong) or 0, then its speed badge (F fast, S slow, N normal,
     * - none); lines joined by '|'.
     */
    @SuppressWarnings("unchecked")
    static String lines(Activity screen) {
        // Binds every position to a fresh holder instead of reading laid-out children, so all
        // lines are read whatever fits on screen.
        RecyclerView list = screen.findViewById(R.id.poem_recycle);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
            adapter.bindViewHolder(holder, pos);
            PinyinText line = holder.itemView.findViewById(R.id.pinyin_text);
            // Exactly 1080 wide and at most 400 high, matching the 1080 by 400 bitmap it is drawn
            // into.
            line.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            line.layout(0, 0, 1080, line.getMeasuredHeight());
            StringBuilder row = new StringBuilder();
            // Only drawText calls whose string contains a Han character add a digit, so pinyin
            // drawn by other calls is skipped. Each call adds one digit, so the digits line up
            // with characters when each is drawn separately.
            line.draw(new Canvas(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String s, float x, float y, Paint paint) {
                    if (s.matches(".*\\p{IsHan}.*")) {
                        // Exactly Color.RED counts as wrong; any other color counts as read.
                        row.append(paint.getColor() == Color.RED ? '1' : '0');
                    }
                }
            });
            // The badge is read from the row's textviewid view, after the line's digits.
            all.append(pos > 0 ? "|" : "").append(row).append(badge(holder.itemView.findViewById(R.id.textviewid)));
        }
        return all.toString();
    }

    private static char badge(View anchor) {
        // A hidden or gone anchor means the line has no speed badge.
        if (anchor.getVisibility() != View.VISIBLE) {
            return '-';
        }
        ViewGroup frame = (ViewGroup) anchor.getParent();
        // The badge is the last child of the anchor's parent, and its background must be a
        // GradientDrawable.
        View badge = frame.getChildAt(frame.getChildCount() - 1);
        // The drawable's color state list is reduced to its default color for comparison with the
        // resource colors.
        int color = ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
        Resources res = anchor.getResources();
        // A color matching none of the three resources gives '?', which no expected string
        // contains.
        return color == res.getColor(R.color.fast) ? 'F' : color == res.getColor(R.color.slow) ? 'S'
                : color == res.getColor(R.color.normal) ? 'N' : '?';
    }

    private RecyclerView historyList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.my_view_pager);
        // Searches the pager's attached pages for the first recycle_content list backed by the
        // history adapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycle_content);
            if (list != null && list.getAdapter() instanceof MyHistoryRecAdapter) {
                return list;
            }
        }
        throw new AssertionError("no history list");
    }

    private boolean scoredOnServer(String pid) {
        try {
            NetUtil net = new NetUtil();
            // Asks for the account's history with its token and "s" set to 0.
            byte[] reply = net.getHistory(AppRun.frame(new JSONObject().put("t", account.getToken()).put("s", 0).toString()));
            net.close();
            // A null reply counts as not yet scored, and a match is the pid in quotes anywhere in
            // the reply text, so the await keeps polling until the server has it.
            return reply != null && new String(reply, "UTF-8").contains("\"" + pid + "\"");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private SinologyAccount account() {
        // Reread on each call so best score and task index reflect updates made after signIn.
        return DataOperator.getCurrentAccount(app);
    }

    private History history(String id) {
        // Scoped to this user; tests rely on a null result when no row with the id exists.
        DataOperator data = new DataOperator(app, account.getUser());
        return data.queryDataFirst(data.getRealm().where(History.class).equalTo("id", id));
    }
}
