/*
 * Robolectric tests of the level game, from the level map and a level's poem list through
 * reciting, scoring and passing to the synced scores. player() installs the poems and signs in a
 * new user, progress() writes the level state straight into the Realm account, and open() starts
 * PassGameActivity through its own start method and the intent that method fires. recite() is at
 * the core: it feeds ShadowAudioRecord a generated second of audio, drives the record buttons,
 * hands the upload intent to an UploadService built by hand and waits for the score panel. Results
 * are read from GamePoem and account records, dialogs, toasts, private fields of PinyinText and
 * TaskFragment read by reflection, and login or favourite replies from the server. lastPopup is
 * set by recite so that the @After hook can wait out the popup's timer.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.UploadService;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.RealmInteger;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.PassGameActivity;
import com.valdaria.sinology.ui.fragment.TaskFragment;
import com.valdaria.sinology.widget.DeDailog;
import com.valdaria.sinology.widget.PassGameDailog;
import com.valdaria.sinology.widget.PinyinText;
import com.valdaria.sinology.widget.TaskView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.DataOperator;
import util.PassGamePlay;

/** The pass game (闯关): levels, a level's list, playing a poem, passing, next and previous, own recording, synced scores. */
@RunWith(RobolectricTestRunner.class)
public class PassGameTest {
    /**
     * Wall-clock time of the last score shown; 0 means the teardown has nothing to wait for. Tests
     * that end on a passed poem set it back to 0.
     */
    private long lastPopup;

    @After
    public void letThePopupTimersFire() throws InterruptedException {
        // A scored recitation closes its popup 5 s later from a timer thread: let that happen within the test.
        long wait = lastPopup + 5300 - System.currentTimeMillis();
        if (lastPopup > 0 && wait > 0) {
            Thread.sleep(wait);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyLevelsUpToTheAccountsLevelOpenToTheBackgroundMusic() throws Exception {
        player();
        // The account is on level index 1. Level 2 is beyond it, so tapping it must not show a new
        // dialog, while level 1 opens its list.
        progress(1, 0);
        MainActivity main = taskTab();
        TaskView map = main.findViewById(R.id.task_cloud);
        Dialog before = ShadowDialog.getLatestDialog();
        tap(map, 2);
        assertEquals(before, ShadowDialog.getLatestDialog());
        tap(map, 1);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof DeDailog && list.isShowing());
        assertEquals("望庐山瀑布", rowText(list, 0, R.id.task_list_text));
        MediaPlayer music = music(main);
        // Closing the list returns to the map, whose music must be playing and looping.
        list.findViewById(R.id.close_images).performClick();
        assertTrue(music.isPlaying() && music.isLooping());
    }

    @Test
    public void theMapCentresTheCurrentLevelAndItsMusicEndsWithTheApp() throws Exception {
        player();
        progress(10, 0);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((RadioButton) main.findViewById(R.id.tab_task)).performClick();
        // Lets a second of posted and delayed main-thread work run before the scroll position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A detached TaskView laid out at the map's size gives the y position of level 10 without
        // touching the real map.
        TaskView probe = new TaskView(app());
        probe.layout(0, 0, main.findViewById(R.id.task_cloud).getWidth(), main.findViewById(R.id.task_cloud).getHeight());
        int level = (int) probe.getCurrentY(10);
        probe.setDestory();
        ScrollView scroll = main.findViewById(R.id.scrollViewId);
        // The level's y must fall within the visible window of the scroll view, between scrollY
        // and scrollY plus the height.
        assertTrue(scroll.getScrollY() + " / " + level, scroll.getScrollY() < level && level < scroll.getScrollY() + scroll.getHeight());

        MediaPlayer music = music(main);
        // Taking the activity all the way to destroy must leave the music player in the END state.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void aLevelsListShowsItsPoemsScoresAndProgressAndARowOpensThePoem() {
        player();
        Dialog list = level(taskTab(), 0);
        String[] names = {"静夜思", "春晓", "登鹳雀楼", "悯农", "江雪"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(list, i, R.id.task_list_text));
        }
        // On a new account the first row shows a score of 0 against a pass mark of 200, and the
        // fifth row shows the unfinished marker.
        assertEquals("得分:0/200", rowText(list, 0, R.id.task_list_result));
        assertEquals("未完成", rowText(list, 4, R.id.task_list_result));
        assertEquals("共5首诗，还差5首可以过关", text(list.findViewById(R.id.task_progress_desc)));
        assertEquals("0分", text(list.findViewById(R.id.task_total)));
        row(list, 0).performClick();
        // poemCount is the poem's 1-based place in its level, as the titles show: open("00285", 5,
        // 0) is titled 1-5.
        assertOpens("00028", 1, 0);
        assertFalse(list.isShowing());
    }

    @Test
    public void nextLevelOpensTheNextLevelsFirstPoem() {
        player();
        progress(1, 0);
        Dialog list = level(taskTab(), 0);
        // progress(1, 0) means level 0 is passed, so its list shows the passed message and the
        // next-level button opens the next level.
        assertEquals("恭喜你过关了!记得温故知新哦！", text(list.findViewById(R.id.task_progress_desc)));
        list.findViewById(R.id.nextTask).performClick();
        assertOpens("00071", 1, 1);
    }

    @Test
    public void modelZeroShowsTheWholeTextAndTheToggleOtherModelsBlankTheLaterLines() {
        player();
        PassGameActivity game = open("00028", 1, 0);
        TextView toggle = game.findViewById(R.id.changeModel);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("背诵模式", text(toggle));
        // Row 0 is the title, row 1 the author line and the text lines follow. In model zero every
        // line is shown in full at first.
        assertEquals("疑是地上霜。", line(game, 3));
        toggle.performClick();
        assertEquals("读诵模式", text(toggle));
        assertEquals("唐李白", line(game, 1));
        // Blanked characters may be drawn as underscores. Removing them and expecting an empty
        // string shows that no characters of the line are visible.
        assertEquals("", line(game, 3).replace("_", ""));

        game = open("00285", 5, 0);
        // 00285 has no toggle, and its text lines are blanked from the start while the title
        // stays.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.changeModel).getVisibility());
        assertEquals("江雪", line(game, 0));
        assertEquals("", line(game, 2).replace("_", ""));
    }

    @Test
    public void reciteUploadAndGetTheScoreWithTheMarks() throws Exception {
        player();
        PassGameActivity game = open("00028", 1, 0);
        int score = recite(game, 0.5);
        // Half of the second voiced is expected to score between 30 and 70, and the score is
        // stored on the poem's GamePoem record.
        assertTrue(score > 30 && score < 70);
        assertEquals(score, gamePoem("00028").getScore());
        assertEquals(1, gamePoem("00028").getMsc().size());
        // The silent second half: the last line's characters are marked wrong, the title's are not.
        assertEquals("[1, 1, 1, 1, 1, 0]", Arrays.toString(marks(game, 5)));
        assertEquals("[0, 0, 0]", Arrays.toString(marks(game, 0)));
    }

    @Test
    public void eachModeKeepsItsOwnThreeBestScoresAndMarks() throws Exception {
        player();
        PassGameActivity game = open("00028", 1, 0);
        int recited = recite(game, 0.5);
        String marks = gamePoem("00028").getResult();
        // Replay leaves the result panel and the toggle switches to the other mode, whose record
        // panel must then be shown.
        game.findViewById(R.id.compute_comp_replay).performClick();
        game.findViewById(R.id.changeModel).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.undone_pass_layout).getVisibility());
        List<Integer> read = new ArrayList<>();
        // Four recitations at rising voiced shares. Only three scores are kept for this mode, and
        // the model-zero fields must stay as they were.
        for (double voiced : new double[]{0.1, 0.2, 0.3, 0.5}) {
            read.add(recite(game, voiced));
        }
        GamePoem poem = gamePoem("00028");
        assertEquals(recited, poem.getScore());
        assertEquals(marks, poem.getResult());
        assertEquals(1, poem.getMsc().size());
        // The fourth score takes the place of the lowest of the three kept.
        assertEquals(Arrays.asList(read.get(3), read.get(1), read.get(2)), values(poem.getMsc1()));
        assertEquals(read.get(3).intValue(), poem.getScoreHeart());

        game.findViewById(R.id.compute_comp_replay).performClick();
        game.findViewById(R.id.changeModel).performClick();
        // Switching back shows the model-zero result panel with the score recited earlier.
        assertEquals("已完成 " + recited + " 分", text(game.findViewById(R.id.pass_show_score)));
    }

    @Test
    public void aRecitingOnlyPoemStaysInItsModeAfterItsResult() throws Exception {
        player();
        PassGameActivity game = open("00285", 5, 0);
        int first = recite(game, 0.5);
        game.findViewById(R.id.compute_comp_replay).performClick();
        // After its result, a poem without the toggle must stay blanked, that is, in its reciting
        // mode.
        assertEquals("", line(game, 2).replace("_", ""));
        int second = recite(game, 0.3);
        GamePoem poem = gamePoem("00285");
        assertEquals(Arrays.asList(first, second), values(poem.getMsc1()));
        // Both scores go to the reciting list, and the model-zero score stays at -1 because it was
        // never set.
        assertEquals(-1, poem.getScore());
    }

    @Test
    public void reRecordingKeepsTheModeAndThePanelAndCancelWaitsForTheUploadService() {
        player();
        PassGameActivity game = open("00028", 1, 0);
        game.findViewById(R.id.play_btn_record).performClick();
        // Replay from the passed panel must keep the current mode's label and that panel visible.
        game.findViewById(R.id.passed_record_btn_replay).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.passed_record_layout).getVisibility());
        assertEquals("背诵模式", text(game.findViewById(R.id.changeModel)));
        // Binding to UploadService inside the app is routed to a service built here, so the upload
        // can begin before RecordTest.sendAndCancel cancels it.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), UploadService.class),
                Robolectric.buildService(UploadService.class).create().get().onBind(null));
        RecordTest.sendAndCancel(game, R.id.passed_record_btn_record);
        assertEquals(View.VISIBLE, game.findViewById(R.id.undone_pass_layout).getVisibility());
    }

    @Test
    public void aPoemMissingFromTheStoreIsSaidAndTheScreenCloses() {
        player();
        DataOperator data = new DataOperator(app());
        // Realm allows changes to managed objects only inside a transaction, so the delete sits
        // between begin and commit.
        data.getRealm().beginTransaction();
        data.queryDataFirst(data.getRealm().where(Sinology.class).equalTo("pid", "00028")).deleteFromRealm();
        data.getRealm().commitTransaction();
        try {
            PassGameActivity.start(app(), "00028", 1, 0);
            ActivityController<PassGameActivity> game = Robolectric.buildActivity(PassGameActivity.class, nextGame()).setup();
            assertEquals("没有找到这篇诗文", ShadowToast.getTextOfLatestToast());
            // The screen is destroyed even though it closes itself, so that its controller is
            // taken through the whole lifecycle.
            game.destroy();
        } finally {
            AppRun.forgetStores(); // the next install imports the poems again
        }
    }

    @Test
    public void passingAPoemAdvancesTheAccountTellsTheServerAndOpensTheNextPoem() throws Exception {
        SinologyAccount account = player();
        PassGameActivity game = open("00028", 1, 0);
        // The pass is judged on the sum of the recitations: two full-voice recitations reach model
        // zero's 200.
        recite(game, 1.0);
        recite(game, 1.0);
        assertEquals("恭喜你通过本关自动进入下一关", popup());
        SinologyAccount now = DataOperator.getCurrentAccount(app());
        assertEquals(0, now.getTaskIndex());
        assertEquals(1, now.getTaskSubIndex());
        // Passing the first poem moves the account to sub-index 1 and opens the level's second
        // poem, at place 2 with passMode 1.
        assertOpens("00002", 2, 1);
        lastPopup = 0;
        // The server's copy is read through a login reply, which must come back as level 0, sub 1.
        AppRun.await(() -> serverProgress(account.getUser()).equals("0/1"));
    }

    @Test
    public void passingTheFifthPoemOpensTheNextLevelAndShowsTheSummary() throws Exception {
        player();
        // Four poems of level 0 are already passed, so the fifth decides the level.
        progress(0, 4);
        PassGameActivity game = open("00285", 5, 0);
        recite(game, 0.65);
        // One recitation at 0.65 is not enough for this poem. The second must pass it and move the
        // account to level 1, sub 0.
        assertEquals(4, DataOperator.getCurrentAccount(app()).getTaskSubIndex());
        recite(game, 0.65);
        SinologyAccount now = DataOperator.getCurrentAccount(app());
        assertEquals(1, now.getTaskIndex());
        assertEquals(0, now.getTaskSubIndex());
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary instanceof DeDailog && summary.isShowing());
        assertEquals("恭喜你过关了!记得温故知新哦！", text(summary.findViewById(R.id.task_progress_desc)));
        lastPopup = 0;
    }

    @Test
    public void passMarksAre200ForModelZeroAnd120OtherwiseAndNextWaitsForThePass() throws Exception {
        player();
        PassGameActivity game = open("00028", 1, 0);
        // A full and a 0.4 recitation must total between 120 and 200, failing the 200 pass mark of
        // model zero.
        int total = recite(game, 1.0) + recite(game, 0.4);
        assertTrue(total >= 120 && total < 200);
        assertEquals("总分数没有达到200分再挑战一次!", popup());
        // Next is refused with a toast while the poem is unpassed, and the account stays on sub 0.
        game.findViewById(R.id.play_btn_next).performClick();
        assertEquals("请先通过此关", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataOperator.getCurrentAccount(app()).getTaskSubIndex());

        game = open("00071", 1, 1);
        recite(game, 0.65);
        // 00071 has a pass mark of 120. One recitation at 0.65 stays below it, and a second one
        // passes.
        assertEquals("分数没有达到120分再背诵一次!", popup());
        recite(game, 0.65);
        assertEquals("恭喜你通过本关自动进入下一关", popup());
    }

    @Test
    public void nextAndPreviousStayWithinTheLevels() {
        player();
        progress(1, 0);
        PassGameActivity game = open("00028", 1, 0);
        // On the very first poem, previous only shows a toast.
        game.findViewById(R.id.play_btn_pre).performClick();
        assertEquals("已经最小关了", ShadowToast.getTextOfLatestToast());
        game = open("00285", 5, 0);
        TextView title = game.findViewById(R.id.passNumberTitle);
        assertEquals("第1-5关", text(title));
        // Next from the last poem of level 1 crosses into level 2, poem 1, and previous goes back
        // across the same border.
        game.findViewById(R.id.play_btn_next).performClick();
        assertEquals("第2-1关", text(title));
        assertEquals("望庐山瀑布", line(game, 0));
        game.findViewById(R.id.play_btn_pre).performClick();
        assertEquals("第1-5关", text(title));
        assertEquals("江雪", line(game, 0));
    }

    @Test
    public void ownRecordingPlaysFromTheDeviceOrFromTheServer() throws Exception {
        SinologyAccount account = player();
        PassGameActivity game = open("00028", 1, 0);
        recite(game, 1.0);
        game.findViewById(R.id.compute_comp_replay).performClick();
        View stop = game.findViewById(R.id.comp_stop);
        // Playing the own recording shows the stop button, and stopping hides it with GONE.
        game.findViewById(R.id.comp_play).performClick();
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());

        // The local recording of the poem's recitation under the user's folder. Once it is
        // deleted, play must fetch it again, and the bytes that come back must match those
        // recorded.
        File wav = new File(OKUtil.getUserPath(account.getUser()) + "000280game.wav");
        byte[] recorded = Files.readAllBytes(wav.toPath());
        assertTrue(wav.delete());
        game.findViewById(R.id.comp_play).performClick();
        AppRun.await(() -> stop.getVisibility() == View.VISIBLE);
        assertTrue(Arrays.equals(recorded, Files.readAllBytes(wav.toPath())));
    }

    @Test
    public void tappingTheLineThatPlaysStopsIt() {
        player();
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer the screen makes, so the playing ones can
        // be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PassGameActivity game = open("00028", 1, 0);
        // Tapping a second line leaves exactly one player running, and tapping that line again
        // stops it.
        poemLine(game, 2).performClick();
        poemLine(game, 3).performClick();
        assertEquals(1, players.stream().filter(MediaPlayer::isPlaying).count());
        poemLine(game, 3).performClick();
        assertEquals(0, players.stream().filter(MediaPlayer::isPlaying).count());
    }

    @Test
    public void aNewDeviceSeesTheScoresItMadeBefore() throws Exception {
        SinologyAccount account = player();
        int score = recite(open("00028", 1, 0), 1.0);
        // Clears the local stores so that the second sign-in behaves like a new device. The local
        // score reads -1 until the task tab has synced.
        AppRun.forgetStores();
        AppRun.signIn(account.getUser(), "secret1");
        assertEquals(-1, gamePoem("00028").getScore());
        MainActivity main = taskTab();
        AppRun.await(() -> gamePoem("00028").getScore() == score);
        // The synced record holds the same single score, and the level list and total show it.
        assertEquals(Arrays.asList(score), values(gamePoem("00028").getMsc()));
        Dialog list = level(main, 0);
        assertEquals("得分:" + score + "/200", rowText(list, 0, R.id.task_list_result));
        assertEquals(score + "分", text(list.findViewById(R.id.task_total)));
    }

    @Test
    public void favouriteToggles() throws Exception {
        SinologyAccount account = player();
        PassGameActivity game = open("00028", 1, 0);
        View fav = game.findViewById(R.id.play_fav);
        // Each tap flips the local Favorite row, and the server list follows, which is waited for
        // in each direction.
        fav.performClick();
        assertEquals(1, favorites());
        AppRun.await(() -> serverFavorites(account).contains("00028"));
        fav.performClick();
        assertEquals(0, favorites());
        AppRun.await(() -> !serverFavorites(account).contains("00028"));
    }

    @Test
    public void theLastLevelsAreReachedAndEachPoemPlaysInItsOwnLevel() throws Exception {
        // Level 23 reached on another phone: the server keeps the progress that the login hands on.
        String user = AppRun.newUser("top");
        NetUtil net = new NetUtil();
        // Server progress set to index 22, sub 4. After sign-in the account starts on the level
        // titled 23 with its fifth poem open.
        net.setTaskInfo(AppRun.frame(new JSONObject().put("t", AppRun.serverUser(user, "secret1"))
                .put("i", 22).put("si", 4).toString()));
        net.close();
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.open();
        AppRun.signIn(user, "secret1");
        PassGameActivity game = open("10010", 5, 0);
        assertEquals("第23-5关", text(game.findViewById(R.id.passNumberTitle)));
        recite(game, 1.0);
        recite(game, 1.0);
        // Passing that poem moves the account to index 23, whose next-level button opens 10031 as
        // poem 1 of level 24.
        assertEquals(23, DataOperator.getCurrentAccount(app()).getTaskIndex());
        ShadowDialog.getLatestDialog().findViewById(R.id.nextTask).performClick();
        Intent next = nextGame();
        assertEquals("10031", next.getStringExtra("pid"));
        assertEquals("第24-1关", text(AppRun.open(next).findViewById(R.id.passNumberTitle)));

        // Index 24, the last level: next from its fifth poem only shows the maximum-level toast.
        progress(24, 0);
        open("10046", 5, 0).findViewById(R.id.play_btn_next).performClick();
        assertEquals("已经是最大关", ShadowToast.getTextOfLatestToast());

        progress(2, 1);
        game = open("00321", 2, 0);
        assertEquals("第3-2关", text(game.findViewById(R.id.passNumberTitle)));
        int score = recite(game, 0.65);
        DataOperator data = new DataOperator(app(), user);
        // Game.gamenum is 1-based, so level 3 matches account index 2, and getGp().get(1) is that
        // level's second poem.
        Game level3 = data.queryDataFirst(data.getRealm().where(Game.class).equalTo("gamenum", 3));
        // a model "1" poem: recited, so the score is the recite mode's
        assertEquals(score, level3.getGp().get(1).getScoreHeart());
        lastPopup = 0;
    }

    @Test
    public void theResultSoundsPlayOnOneReusedPlayer() {
        // as on a device, a player that still holds a source refuses a new one
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PassGamePlay play = new PassGamePlay(app(), Arrays.asList("rec_bg"));
        play.changePlayRecord();
        play.setPlayPathList(Arrays.asList("rec_bg", "rec_good"));
        // Two plays in a row, a pause and a switch must leave the same player playing. Any player
        // creation that broke the state rules above would fail here.
        play.playRecord();
        play.playRecord();
        play.pause();
        play.changePlayRecord();
        assertTrue(play.getmMediaPalyer().isPlaying());
    }

    @Test
    public void rankingShowsTheScoresStoredForThePoem() {
        SinologyAccount account = player();
        // Scores are stored through ReadingTest's helper, and the ranking rows are expected to
        // list them in this order.
        ReadingTest.storeScores(account, "00028");
        assertEquals(Arrays.asList("li 91", "wang 78"), ReadingTest.rankingRows(open("00028", 1, 0)));
    }

    // ---- helpers ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: the guide page imports the poems, then a new user signs in. */
    static SinologyAccount player() {
        // The guide screen is started first so that the poems are imported before the app opens
        // and the new user signs in.
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.open();
        return AppRun.signIn(AppRun.newUser("pg"), "secret1");
    }

    /** Sets the account's progress: the current level (0-based) and the poems passed in it. */
    static void progress(int index, int sub) {
        // Writes the account's fields inside a Realm transaction, which Realm requires for managed
        // objects.
        DataOperator data = new DataOperator(app());
        SinologyAccount account = DataOperator.getCurrentAccount(app());
        data.getRealm().beginTransaction();
        account.setTaskIndex(index);
        account.setTaskSubIndex(sub);
        data.getRealm().commitTransaction();
    }

    static MainActivity taskTab() {
        // The main looper is idled after the click so that the task fragment and its map are built
        // before they are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.tab_task)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The task page's background music. */
    static MediaPlayer music(MainActivity main) throws ReflectiveOperationException {
        // bgplay is private, so it is read by reflection and the MediaPlayer is taken from the
        // PassGamePlay it holds.
        Field bg = TaskFragment.class.getDeclaredField("bgplay");
        bg.setAccessible(true);
        return ((PassGamePlay) bg.get(taskFragment(main))).getmMediaPalyer();
    }

    static TaskFragment taskFragment(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) return (TaskFragment) f;
        }
        throw new AssertionError("no task page");
    }

    /** Taps the level (0-based) on the map, finding its place on a map with every level open. */
    static void tap(TaskView map, int level) {
        // A probe with setCurrent(23) has every level open, so getTask can find any level's
        // position. The real map then decides whether the tap at that point does anything.
        TaskView probe = new TaskView(app());
        probe.layout(0, 0, map.getWidth(), map.getHeight());
        probe.setCurrent(23);
        try {
            // Scans a 6-pixel grid and taps at the first point that belongs to the level. A down
            // and an up 50 ms apart form one tap.
            for (int y = 0; y < map.getHeight(); y += 6) {
                for (int x = 0; x < map.getWidth(); x += 6) {
                    if (probe.getTask(x, y) == level) {
                        long t = SystemClock.uptimeMillis();
                        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        } finally {
            probe.setDestory();
        }
        // Reached only when no grid point maps to the level.
        throw new AssertionError("level " + level + " not on the map");
    }

    static Dialog level(MainActivity main, int level) {
        tap(main.findViewById(R.id.task_cloud), level);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof DeDailog);
        return list;
    }

    static View row(Dialog list, int position) {
        RecyclerView rows = list.findViewById(R.id.task_list);
        // Width exactly 1000 and height up to 3000 lay out all rows of a level's list, so any
        // position can be looked up.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Dialog list, int position, int id) {
        return text(row(list, position).findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static PassGameActivity open(String pid, int poemCount, int passMode) {
        PassGameActivity.start(app(), pid, poemCount, passMode);
        // start fires an intent, and the activity is built from it by AppRun.open once nextGame
        // has found it.
        return (PassGameActivity) AppRun.open(nextGame());
    }

    /** Waits for the game screen to be started (other screens the app starts meanwhile are passed over). */
    static Intent nextGame() {
        Intent[] started = new Intent[1];
        // Started intents without a component or for another screen are consumed and skipped until
        // the game screen's intent comes up.
        AppRun.await(() -> (started[0] = AppRun.nextStarted()) != null && started[0].getComponent() != null
                && PassGameActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    static void assertOpens(String pid, int poemCount, int passMode) {
        Intent next = nextGame();
        assertEquals(pid, next.getStringExtra("pid"));
        assertEquals(poemCount, next.getIntExtra("poemCount", 0));
        // The defaults differ from any expected value, so a missing extra fails the assertion.
        assertEquals(passMode, next.getIntExtra("passMode", -1));
    }

    static PinyinText poemLine(Activity game, int position) {
        RecyclerView lines = game.findViewById(R.id.result_poem_recycle);
        lines.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        lines.layout(0, 0, 1000, lines.getMeasuredHeight());
        return lines.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pinyin_text);
    }

    /** The characters a poem line shows (PinyinText keeps them for drawing). */
    static String line(Activity game, int position) {
        // The private field holds one string per character, and they are joined back into the
        // line.
        return String.join("", (String[]) field(poemLine(game, position), "text"));
    }

    /** The wrong-character marks on a poem line (1 marks a character wrong). */
    static int[] marks(Activity game, int position) {
        return (int[]) field(poemLine(game, position), "resultFlag");
    }

    static Object field(PinyinText view, String name) {
        try {
            Field f = PinyinText.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static GamePoem gamePoem(String pid) {
        // The DataOperator is opened for the current user's store, where the GamePoem rows live.
        DataOperator data = new DataOperator(app(), DataOperator.getCurrentAccount(app()).getUser());
        return data.queryDataFirst(data.getRealm().where(GamePoem.class).equalTo("pid", pid));
    }

    static List<Integer> values(List<RealmInteger> list) {
        List<Integer> values = new ArrayList<>();
        // Each RealmInteger is unwrapped through getC, keeping the list's order.
        for (RealmInteger i : list) values.add(i.getC());
        return values;
    }

    static String popup() {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Only a PassGameDailog counts as the result popup, and its hint text is returned.
        assertTrue(popup instanceof PassGameDailog);
        return text(popup.findViewById(R.id.pass_hint));
    }

    static int favorites() {
        DataOperator data = new DataOperator(app(), DataOperator.getCurrentAccount(app()).getUser());
        // Counts the Favorite rows for 00028 in the current user's store: 1 after adding, 0 after
        // removing.
        return data.queryDataAll(data.getRealm().where(Favorite.class).equalTo("id", "00028")).size();
    }

    /** The favourites the server keeps for the account. */
    static String serverFavorites(SinologyAccount account) {
        try {
            NetUtil net = new NetUtil();
            // The raw reply is returned as text, so callers only test whether the id appears in
            // it.
            byte[] reply = net.getFavorite(AppRun.frame(new JSONObject().put("t", account.getToken()).toString()));
            net.close();
            return new String(reply, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The progress the server keeps for the user, as "taskIndex/taskSubIndex" (a login tells it). */
    static String serverProgress(String user) {
        try {
            NetUtil net = new NetUtil();
            // The same md5-hashed password the accounts were registered with.
            JSONObject login = new JSONObject().put("user", user).put("passwd", OKUtil.md5String("secret1"));
            JSONObject reply = new JSONObject(new String(net.login(AppRun.frame(login.toString())), "UTF-8"));
            net.close();
            return reply.getInt("i") + "/" + reply.getInt("si");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Records one second from the microphone, voiced for its first share, uploads it and returns the score. */
    int recite(PassGameActivity game, double voiced) throws Exception {
        // If a result panel is still showing from the last recitation, replay returns to the
        // record panel first.
        if (game.findViewById(R.id.compute_comp_layout).getVisibility() == View.VISIBLE) {
            game.findViewById(R.id.compute_comp_replay).performClick();
        }
        // For example, voiced 0.5 gives 8000 voiced samples followed by 8000 silent ones.
        final int voicedSamples = (int) (voiced * 16000);
        final int[] count = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Caps the total at 16000 samples, after which reads return 0.
                int n = Math.min(size, 16000 - count[0]);
                for (int i = 0; i < n; i++, count[0]++) {
                    // A square wave of ±8000 with a 40-sample period. i restarts with each read,
                    // so each buffer begins at the start of a period.
                    data[offset + i] = count[0] < voicedSamples ? (short) (i % 40 < 20 ? 8000 : -8000) : 0;
                }
                return n;
            }
        });
        try {
            // The record button depends on which panel is visible: the unpassed one or the passed
            // one.
            int button = game.findViewById(R.id.undone_pass_layout).getVisibility() == View.VISIBLE
                    ? R.id.play_btn_record : R.id.pass_play_btn_record;
            game.findViewById(button).performClick();
            AppRun.await(() -> count[0] >= 16000);
            // The short pause lets the recorder finish with the last buffer before the next step.
            Thread.sleep(100);
            ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), UploadService.class), service.get().onBind(null));
            TextView score = game.findViewById(R.id.compute_comp_score);
            // Cleared so that a score left from an earlier recitation cannot be read as this
            // one's.
            score.setText("");
            game.findViewById(R.id.passed_record_btn_record).performClick();
            Intent up;
            // Started services without a wav path are skipped until the upload's intent comes up.
            do {
                up = shadowOf(app()).getNextStartedService();
            } while (!up.hasExtra("wavPath"));
            // The intent is delivered to the service built above by hand, as a started service
            // would receive it.
            service.get().onStartCommand(up, 0, 1);
            View result = game.findViewById(R.id.compute_comp_layout);
            AppRun.await(() -> result.getVisibility() == View.VISIBLE);
            // Marks when the popup appeared, which the @After hook uses to wait out its 5 s close.
            lastPopup = System.currentTimeMillis();
            // The score shows until the poem is passed.
            return score.getText().length() > 0 ? Integer.parseInt(text(score)) : -1;
        } finally {
            // Cleared even when an assertion fails, so a later test never reads this source.
            ShadowAudioRecord.clearSource();
        }
    }
}
