/*
 * Robolectric tests of the poem-reading screens, mostly against the server through AppRun and
 * LibraryTest helpers. install signs in a fresh user and returns the stored account, and open
 * builds a screen from a pid and reading flags and then settles pending work. Drawing is checked
 * through Robolectric's ShadowCanvas: drawn replays a view onto a bitmap canvas and collects its
 * text events, and characters, shown and title reduce those to strings. Audio is checked through
 * ShadowMediaPlayer, whose create listener gathers the players so playing can map the started ones
 * back to their line files. The ranking tests read the RankingDialog, filled either from server
 * uploads or from locally stored scores.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.PoemScore;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.OtherRecordActivity;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.widget.OtherPinyinText;
import com.valdaria.sinology.widget.PinyinText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.DataOperator;

/** Reading a poem: its tabs and pinyin, the standard reading, favourite, next and previous, and its ranking. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    static SinologyAccount install(String prefix) {
        // The current account is read back from the store after sign-in, so callers get its user,
        // token and nickname.
        LibraryTest.installAndSignIn(prefix);
        return DataOperator.getCurrentAccount(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T open(Class<T> type, String pid, boolean isRead) {
        // studyMode is always 0 here; isRead picks the reading mode the screen starts in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("pid", pid).putExtra("studyMode", 0).putExtra("isRead", isRead);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Settling after setup lets the screen finish its loading before the caller asserts.
        LibraryTest.settle();
        return activity;
    }

    /** The texts one line of the poem draws, in drawing order. */
    static List<ShadowCanvas.TextHistoryEvent> drawn(View line) {
        // Math.max(1, ...) keeps the bitmap valid for a view not yet laid out, whose size is 0; a
        // fresh canvas means the history holds only this view's draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, line.getWidth()), Math.max(1, line.getHeight()), Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<ShadowCanvas.TextHistoryEvent> events = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            events.add(shadow.getDrawnTextEvent(i));
        }
        return events;
    }

    /** The Chinese characters a line draws (a drawn text may carry punctuation with its character). */
    static String characters(View line) {
        StringBuilder text = new StringBuilder();
        for (ShadowCanvas.TextHistoryEvent e : drawn(line)) {
            // \P{IsHan} removes every character that is not Han, so a drawn "光，" contributes "光".
            text.append(e.text.replaceAll("\\P{IsHan}", ""));
        }
        return text.toString();
    }

    /** The non-blank texts a row draws, joined in drawing order. */
    static String shown(View row) {
        StringBuilder text = new StringBuilder();
        for (ShadowCanvas.TextHistoryEvent e : drawn(row)) {
            // trim drops padding and makes blank texts contribute nothing, so " " adds an empty
            // string.
            text.append(e.text.trim());
        }
        return text.toString();
    }

    static RecyclerView poem(Activity activity) {
        LibraryTest.settle();
        return activity.findViewById(R.id.poem_recycle);
    }

    static String title(Activity activity) {
        // Child 0 of the poem list is the title row.
        return characters(poem(activity).getChildAt(0).findViewById(R.id.pinyin_text));
    }

    @Test
    public void readAPoemWithPinyinDefinitionsAndItsScore() {
        SinologyAccount account = install("read");
        RecordActivity record = open(RecordActivity.class, "00028", true);
        // Child 2 is the first text line, drawn as characters, each followed by its pinyin.
        View line = poem(record).getChildAt(2).findViewById(R.id.pinyin_text);
        List<ShadowCanvas.TextHistoryEvent> events = drawn(line);
        String[] chars = {"床", "前", "明", "月", "光，"};
        String[] pinyin = {"chuáng", "qián", "míng", "yuè", "guāng"};
        Paint paint = new Paint();
        for (int i = 0; i < chars.length; i++) {
            // Events alternate character then pinyin, so pair i sits at 2i and 2i+1; the last
            // character carries its comma.
            ShadowCanvas.TextHistoryEvent c = events.get(2 * i);
            ShadowCanvas.TextHistoryEvent p = events.get(2 * i + 1);
            assertEquals(chars[i], c.text);
            assertEquals(pinyin[i], p.text);
            assertTrue("pinyin over " + chars[i], p.y < c.y);
            // Centres are compared within 1 pixel: the character's x plus half the width of 床,
            // taken as every character's width, against the pinyin's x plus half its own width.
            assertEquals(c.x + paint.measureText("床") / 2, p.x + paint.measureText(p.text) / 2, 1f);
        }
        assertEquals("未完成", ((TextView) record.findViewById(R.id.play_comp)).getText().toString());

        int[] tabs = {R.id.tab_definition, R.id.tab_app, R.id.tab_full_text, R.id.tab_author};
        String[] starts = {"床：井上的围栏", "诗人借一片月光", "床前洒满明亮的月光", "李白，字太白"};
        for (int i = 0; i < tabs.length; i++) {
            record.findViewById(tabs[i]).performClick();
            LibraryTest.settle();
            // Pages are found by FragmentPagerAdapter's tag android:switcher:<pager
            // id>:<position>; tab i shows page i+1.
            View page = ((FragmentActivity) record).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":" + (i + 1)).getView();
            assertEquals("静夜思", ((TextView) page.findViewById(R.id.define_title)).getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.define_text)).getText().toString().startsWith(starts[i]));
        }

        DataOperator user = new DataOperator(record, account.getUser());
        // A stored History row with score 88 is what the read screen shows as completed with that
        // score.
        user.saveOrUpdateFromJson(History.class, "{\"id\":\"00065\",\"name\":\"登鹳雀楼\",\"date\":\"2024-05-01\",\"score\":\"88\",\"result\":\"{}\"}");
        RecordReadActivity read = open(RecordReadActivity.class, "00065", false);
        // The read screen has no definition tabs at all.
        assertNull(read.findViewById(R.id.tab_definition));
        assertEquals("登鹳雀楼", title(read));
        assertEquals("已完成 88 分", ((TextView) read.findViewById(R.id.play_comp)).getText().toString());
    }

    @Test
    public void titlesAndAuthorRowsWithBlanksDrawEachCharacterUnderItsOwnPinyin() {
        PinyinText title = new PinyinText(RuntimeEnvironment.getApplication());
        title.layout(0, 0, 1080, 200);
        // Six characters but five pinyins: the blank has none, and each later character must still
        // pair with its own pinyin rather than shift by one.
        title.setText(new String[]{"采", "莲", "曲", " ", "其", "二"}, new String[]{"cǎi", "lián", "qǔ", "qí", "èr"}, 1, 0, 0, 0, new int[6]);
        List<ShadowCanvas.TextHistoryEvent> events = drawn(title);
        // Blank events are removed so characters and pinyins fall at even and odd indices.
        events.removeIf(e -> e.text.trim().isEmpty());
        assertEquals("采cǎi莲lián曲qǔ其qí二èr", shown(title));
        Paint paint = new Paint();
        for (int i = 0; i < events.size(); i += 2) {
            // Here each text's own width is used, so each character's centre lines up over its
            // pinyin's.
            assertEquals(events.get(i).x + paint.measureText(events.get(i).text) / 2,
                    events.get(i + 1).x + paint.measureText(events.get(i + 1).text) / 2, 1f);
        }
        // characters beyond the pinyins (a note after the title) are each drawn once
        title.setText(new String[]{"静", "夜", "思", "节", "选"}, new String[]{"jìng", "yè", "sī"}, 1, 0, 0, 0, new int[5]);
        assertEquals("静jìng夜yè思sī节选", shown(title));

        OtherPinyinText author = new OtherPinyinText(RuntimeEnvironment.getApplication());
        author.layout(0, 0, 1080, 200);
        author.setText(new String[]{"唐", " ", "李", "白"}, new String[]{"táng", "lǐ", "bái"}, 2, 0);
        // The expected order shows this row draws from its last character back to its first.
        assertEquals("白bái李lǐ唐táng", shown(author));
    }

    @Test
    public void standardReadingPlaysTheLinesInOrderStopsAndPlaysATappedLine() {
        install("listen");
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the players for each line can be
        // inspected later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        RecordReadActivity read = open(RecordReadActivity.class, "00002", false);
        File dir = new File(read.getFilesDir(), "sinology_stad_record_1");
        String[] lines = {"0000201", "0000202", "0000203", "0000204", "0000205", "0000206"};
        // Playback is only tried once all six line files have been downloaded with non-zero
        // length.
        AppRun.await(() -> Arrays.stream(lines).allMatch(id -> new File(dir, id + ".mp3").length() > 0));

        read.findViewById(R.id.play_btn_play).performClick();
        // After each second of main-looper time exactly one player is started, and it plays the
        // next line in order.
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList(lines[i]), playing(players, dir));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals(View.VISIBLE, read.findViewById(R.id.play_btn_stop).getVisibility());
        read.findViewById(R.id.play_btn_stop).performClick();
        assertEquals(View.VISIBLE, read.findViewById(R.id.play_btn_play).getVisibility());
        // Three idle seconds after stop start nothing, so stopping also cancels the queued lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(new ArrayList<String>(), playing(players, dir));

        // Tapping child 4 plays just its line, 0000205, on its own.
        poem(read).getChildAt(4).findViewById(R.id.pinyin_text).performClick();
        assertEquals(Arrays.asList("0000205"), playing(players, dir));
    }

    @Test
    public void turningTheReadingScreenKeepsOneText() {
        install("turn");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordReadActivity.class).putExtra("pid", "00028");
        ActivityController<RecordReadActivity> read = Robolectric.buildActivity(RecordReadActivity.class, intent).setup();
        // After recreate only one fragment may exist, so the restored text is not added a second
        // time.
        read.recreate();
        assertEquals(1, read.get().getSupportFragmentManager().getFragments().size());
        assertEquals("静夜思", title(read.get()));
    }

    @Test
    public void aGuestOpensALesson() {
        // The stores are cleared so the guide runs with no account, and the lesson opens as a
        // guest.
        AppRun.forgetStores();
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.await(() -> AppRun.nextStarted() != null);
        assertNull(DataOperator.getCurrentAccount(RuntimeEnvironment.getApplication()));
        OtherRecordActivity lesson = open(OtherRecordActivity.class, "dzg|1", false);
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.play_layout).getVisibility());
    }

    /** The ids of the lines whose players are playing now. */
    static List<String> playing(List<MediaPlayer> players, File dir) {
        List<String> ids = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Only started players count; each file in the folder is compared by DataSource with
            // the player's, and ids have ".mp3" stripped.
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                for (File file : dir.listFiles()) {
                    if (DataSource.toDataSource(file.getAbsolutePath()).equals(shadow.getDataSource())) {
                        ids.add(file.getName().replace(".mp3", ""));
                    }
                }
            }
        }
        return ids;
    }

    @Test
    public void favouriteAddsToMyCollectionAndTellsTheServerOnce() throws JSONException {
        SinologyAccount account = install("fav");
        RecordReadActivity read = open(RecordReadActivity.class, "00333", false);
        read.findViewById(R.id.play_fav).performClick();
        // The first tap must reach the server before the second is tried; the second shows the
        // already-favourited toast.
        AppRun.await(() -> serverFavorites(account.getToken()).contains("00333"));
        read.findViewById(R.id.play_fav).performClick();
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        DataOperator user = new DataOperator(read, account.getUser());
        assertEquals(1, user.queryDataAll(user.getRealm().where(Favorite.class)).size());
        // Half a second of idle time gives any second request a chance to arrive, yet the server
        // still holds the pid once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("00333"), serverFavorites(account.getToken()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The collection page is page 2 of the My tab's pager and lists the favourite from the
        // local store by title.
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.tab_my_collect).performClick();
        LibraryTest.settle();
        RecyclerView list = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":2").getView().findViewById(R.id.recycle_content);
        assertEquals(Arrays.asList("悯农"), LibraryTest.rows(list, R.id.my_content_text));
    }

    static List<String> serverFavorites(String token) {
        try {
            NetUtil net = new NetUtil();
            // The request frame carries only the token; the reply's data rows yield the pids in
            // server order.
            byte[] reply = net.getFavorite(AppRun.frame(new JSONObject().put("t", token).toString()));
            net.close();
            JSONArray rows = new JSONObject(new String(reply, StandardCharsets.UTF_8)).getJSONArray("data");
            List<String> pids = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                pids.add(rows.getJSONObject(i).getString("pid"));
            }
            return pids;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void nextAndPreviousWalkTheListTheTextCameFrom() {
        install("walk");
        RecordReadActivity read = open(RecordReadActivity.class, "00028", false);
        // Starting at 00028, previous finds nothing before it, while next walks forward and
        // previous walks back the same way.
        read.findViewById(R.id.play_btn_pre).performClick();
        assertEquals("没有古诗了!", ShadowToast.getTextOfLatestToast());
        read.findViewById(R.id.play_btn_next).performClick();
        assertEquals("春晓", title(read));
        read.findViewById(R.id.play_btn_next).performClick();
        assertEquals("登鹳雀楼", title(read));
        read.findViewById(R.id.play_btn_pre).performClick();
        assertEquals("春晓", title(read));

        RecordActivity record = open(RecordActivity.class, "00028", true);
        record.findViewById(R.id.play_btn_next).performClick();
        assertEquals("登鹳雀楼", title(record));
        // The toast history is cleared so the message checked next comes from this tap, not the
        // earlier one.
        ShadowToast.reset();
        record.findViewById(R.id.play_btn_next).performClick();
        assertEquals("没有古诗了!", ShadowToast.getTextOfLatestToast());
        // At the end of this list the screen keeps showing the same poem.
        assertEquals("登鹳雀楼", title(record));
    }

    @Test
    public void rankingShowsThePoemsScoresWithMyRankAndTheNextSeven() throws Exception {
        SinologyAccount account = install("rank");
        // Eight other users register, sign in and upload recordings of strength 0.3 + 0.08i, that
        // is 0.3, 0.38 up to 0.86, so the signed-in user's 0.5 falls among them.
        for (int i = 0; i < 8; i++) {
            String user = AppRun.newUser("reader" + i);
            NetUtil net = new NetUtil();
            net.regist(AppRun.frame(new JSONObject().put("user", user).put("passwd", OKUtil.md5String("pw")).put("email", user + "@example.com").toString()));
            String token = new JSONObject(new String(net.login(AppRun.frame(new JSONObject().put("user", user).put("passwd", OKUtil.md5String("pw")).toString())), StandardCharsets.UTF_8)).getString("token");
            net.close();
            // getInt("sc") throws if an upload reply has no score, stopping the test there.
            AppRun.upload(token, "00285", AppRun.recording(0.3 + i * 0.08)).getInt("sc");
        }
        int mine = AppRun.upload(account.getToken(), "00285", AppRun.recording(0.5)).getInt("sc");

        RecordReadActivity read = open(RecordReadActivity.class, "00285", false);
        read.findViewById(R.id.play_order).performClick();
        // The dialog is a platform android.app.DialogFragment, so it is found through
        // getFragmentManager, not the support manager.
        android.app.DialogFragment[] dialog = new android.app.DialogFragment[1];
        AppRun.await(() -> (dialog[0] = (android.app.DialogFragment) read.getFragmentManager().findFragmentByTag("RankingDialog")) != null);
        View view = dialog[0].getView();
        RecyclerView rows = view.findViewById(R.id.ranking_content);
        // The first page shows seven rows while my own rank and score are shown apart in
        // my_order_lyt.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.my_order_lyt).getVisibility());
        assertEquals(account.getNickname(), ((TextView) view.findViewById(R.id.my_nick_name)).getText().toString());
        assertEquals(String.valueOf(mine), ((TextView) view.findViewById(R.id.my_score)).getText().toString());

        view.findViewById(R.id.next_page).performClick();
        AppRun.await(() -> rows.getAdapter().getItemCount() > 7);
        // The next page adds rows but never more than seven more.
        assertTrue(rows.getAdapter().getItemCount() <= 14);
        // Closed while the (last, empty) next page is still asked for: its answer reaches no closed dialog.
        view.findViewById(R.id.next_page).performClick();
        dialog[0].dismiss();
        AppRun.settle();
    }

    /** Stores these scores for the poem in the user's store, as a reading screen caches them. */
    static void storeScores(SinologyAccount account, String pid) {
        // Two scores, li 91 then wang 78, are cached under the poem's pid in the user's store.
        new DataOperator(RuntimeEnvironment.getApplication(), account.getUser()).saveOrUpdateFromJson(PoemScore.class,
                "{\"pid\":\"" + pid + "\",\"scores\":[{\"u\":\"li\",\"sc\":\"91\"},{\"u\":\"wang\",\"sc\":\"78\"}]}");
    }

    /** Taps 排名 and returns the ranking dialog's rows as "nickname score". */
    static List<String> rankingRows(Activity screen) {
        screen.findViewById(R.id.play_order).performClick();
        android.app.DialogFragment[] dialog = new android.app.DialogFragment[1];
        AppRun.await(() -> (dialog[0] = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("RankingDialog")) != null);
        RecyclerView rows = dialog[0].getView().findViewById(R.id.ranking_content);
        // Measuring at an exact 1000 width and at most 3000 height, then laying out, makes the
        // RecyclerView bind its rows as children so getChildCount sees them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.nick_name)).getText() + " " + ((TextView) row.findViewById(R.id.score)).getText());
        }
        return texts;
    }

    @Test
    public void rankingOfALessonShowsTheStoredScores() {
        SinologyAccount account = install("lesson");
        // A History row for the lesson is stored before the scores, then the dialog must list the
        // stored scores in stored order.
        new DataOperator(RuntimeEnvironment.getApplication(), account.getUser()).saveOrUpdateFromJson(History.class,
                "{\"id\":\"dzg|1\",\"name\":\"弟子规 第1课\",\"date\":\"2024-05-01\",\"score\":\"81\",\"result\":\"{}\"}");
        storeScores(account, "dzg|1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherRecordActivity.class)
                .putExtra("pid", "dzg|1").putExtra("studyMode", 0);
        Activity lesson = Robolectric.buildActivity(OtherRecordActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("li 91", "wang 78"), rankingRows(lesson));
    }

}
