/*
 * Robolectric tests that drive the rank screens against a live server through AppRun helpers.
 * Shares are uploaded and liked over NetUtil, the app syncs them into its Realm store, and the
 * tests then open the like, talent and hot pages from the home header, the top-five boards, and a
 * ranked recording's result screen. rankedShares fills the fields reader, plum and me, which
 * rankPage, openPlum and the tests read afterwards, so it has to run first in any test that uses
 * them. likeRows and likesOnServer read the server's counts and likeOf reads the local store's, so
 * a test can wait for one to follow the other.
 */
package com.valdaria.sinology.jobs;

import static com.valdaria.sinology.jobs.HomeFeedTest.row;
import static com.valdaria.sinology.jobs.HomeFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.Hot;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.RankActivity;
import com.valdaria.sinology.ui.ResultActivity;
import com.valdaria.sinology.ui.fragment.TagFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import util.DataOperator;

/** Rank lists and a ranked recording (map/jobs.md J9, J10). */
@RunWith(RobolectricTestRunner.class)
public class RankTest {


    /** The server's like list: {u, pid, sid, un, sc, lc}, most liked first. */
    static JSONArray likeRows() {
        // A new NetUtil is opened per call and closed in finally, so the connection is released
        // even when the reply fails to parse. The reply bytes are decoded as UTF-8 JSON and only
        // the data array is returned.
        NetUtil net = new NetUtil();
        try {
            return new JSONObject(new String(net.likeList(AppRun.frame("{\"s\":0}")), StandardCharsets.UTF_8)).getJSONArray("data");
        } catch (JSONException e) {
            // The JSONException is rethrown unchecked so callers, including await lambdas, need no
            // throws clause.
            throw new RuntimeException(e);
        } finally {
            net.close();
        }
    }

    /** The server's count of likes of a share. */
    static int likesOnServer(String sid) {
        // Every call fetches the whole list again, so an await on this value keeps polling the
        // server until the count changes.
        JSONArray rows = likeRows();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row.optString("sid").equals(sid)) return row.optInt("lc");
        }
        // -1 means no row had this sid, which never equals an awaited count.
        return -1;
    }

    static int likeOf(String sid) {
        // Reads the count from the app's own store, so it changes only after the app has synced;
        // -1 until a RankingLike with this sid is stored.
        DataOperator data = new DataOperator(RuntimeEnvironment.getApplication());
        RankingLike rl = data.queryDataFirst(data.getRealm().where(RankingLike.class).equalTo("sid", sid));
        return rl == null ? -1 : rl.getLike();
    }

    /**
     * Set by rankedShares: reader is the uploader's name, plum the sid of its 00207 share, me the
     * account signed in on the device.
     */
    String reader;
    String plum;
    SinologyAccount me;

    /**
     * Another user shares 梅花 and then 静夜思; the app starts (its sync stores both), then a third
     * user likes 梅花 and this user signs in, so the home page syncs the new count.
     */
    MainActivity rankedShares() throws Exception {
        reader = AppRun.newUser("reader");
        String token = AppRun.serverUser(reader, "secret1");
        HomeFeedTest.upload(token, "00207");
        HomeFeedTest.upload(token, "00028");
        // The sid is found by scanning the server's like list for the reader's row with pid 00207;
        // if no row matches, plum stays null.
        JSONArray rows = likeRows();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("u").equals(reader) && rows.getJSONObject(i).getString("pid").equals("00207"))
                plum = rows.getJSONObject(i).getString("sid");
        }
        // The guide screen runs before the fan's like, so the start-up sync sees no like yet; only
        // the home-page sync after sign-in can bring the count to 1, which the await below checks.
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.open();
        NetUtil net = new NetUtil();
        // A second, fresh server user gives the like, using plum as the share id.
        net.like(AppRun.frame(new JSONObject().put("t", AppRun.serverUser(AppRun.newUser("fan"), "secret1")).put("id", plum).toString()));
        net.close();
        me = AppRun.signIn(AppRun.newUser("ranker"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> likeOf(plum) == 1);
        return main;
    }

    /** Opens the rank list from the home header button and returns the rows of its page. */
    static RecyclerView rankPage(MainActivity main, int button, int page) {
        RecyclerView feed = main.findViewById(R.id.fh_recycler);
        // Row 0 of the home feed holds the header buttons. Under Robolectric the click only
        // records the started intent, so the intent is fetched and opened by hand.
        row(feed, 0).findViewById(button).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(RankActivity.class.getName(), next.getComponent().getClassName());
        Activity rank = AppRun.open(next);
        ViewPager pager = rank.findViewById(R.id.ac_rank_pager);
        assertEquals(page, pager.getCurrentItem());
        // One-element array lets the await lambda hand the found list back, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        AppRun.await(() -> {
            // The page's fragment is picked by its "position" argument; its view is null until the
            // pager creates it, so polling goes on until the recycler is found.
            View current = ((FragmentActivity) rank).getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getArguments().getInt("position") == page).findFirst().get().getView();
            return (list[0] = current == null ? null : current.findViewById(R.id.fm_rank_recycle)) != null;
        });
        return list[0];
    }

    /** The numbers of a column, checked to be in descending order. */
    static void assertDescending(RecyclerView list, int column) {
        // Starting at MAX_VALUE lets the first row pass; equal neighbours pass too, so 3, 3, 1
        // succeeds and 3, 4 fails. A non-numeric cell throws NumberFormatException.
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int value = Integer.parseInt(text(row(list, i), column));
            assertTrue(value <= last);
            last = value;
        }
    }

    @Test
    public void theHeaderButtonsOpenTheSyncedRankListsSortedAndTheirRowsOpen() throws Exception {
        MainActivity main = rankedShares();
        RecyclerView likes = rankPage(main, R.id.like_btn, 0);
        assertDescending(likes, R.id.rank_item_one_tcount);
        // -1 marks a title not yet seen; because plumRow must be at least 0 and below nightRow,
        // the assertion also requires both rows to be found.
        int plumRow = -1, nightRow = -1;
        for (int i = 0; i < likes.getAdapter().getItemCount(); i++) {
            View row = row(likes, i);
            // Rows by other users with the same titles are skipped.
            if (!reader.equals(text(row, R.id.rank_item_three))) continue;
            if ("梅花".equals(text(row, R.id.rank_item_two))) plumRow = i;
            if ("静夜思".equals(text(row, R.id.rank_item_two))) nightRow = i;
        }
        assertTrue(plumRow >= 0 && plumRow < nightRow);
        row(likes, plumRow).performClick();
        Intent result = AppRun.nextStarted();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen is told which share to show through the sid and edtUser extras.
        assertEquals(plum, result.getStringExtra("sid"));
        assertEquals(reader, result.getStringExtra("edtUser"));

        RecyclerView talent = rankPage(main, R.id.talent_btn, 1);
        assertTrue(talent.getAdapter().getItemCount() > 0);
        assertDescending(talent, R.id.rank_item_three);

        RecyclerView hot = rankPage(main, R.id.hot_btn, 2);
        assertDescending(hot, R.id.rank_item_three);
        // The top hot row must show 1 in its count column; its title is kept to check the poem
        // that row opens.
        assertEquals("1", text(row(hot, 0), R.id.rank_item_one_tcount));
        String name = text(row(hot, 0), R.id.rank_item_two);
        row(hot, 0).performClick();
        Intent poem = AppRun.nextStarted();
        // Either recording screen is accepted.
        assertTrue(poem.getComponent().getClassName().matches(".*\\.Record(Read)?Activity"));
        DataOperator data = new DataOperator(RuntimeEnvironment.getApplication());
        // The title shown on the hot row must match the locally stored poem with the pid the click
        // sent.
        assertEquals(name, data.queryDataFirst(data.getRealm().where(Sinology.class)
                .equalTo("pid", poem.getStringExtra("pid"))).getName());
    }

    @Test
    public void theTopFiveBoardsOpenOnlyTheRowsTheyShow() {
        // The hot row is written straight into the local store, so the boards have one practice
        // row and no like rows without any server sync.
        new DataOperator(RuntimeEnvironment.getApplication())
                .saveOrUpdateFromJsonAuto(Hot.class, "{\"pid\":\"00028\",\"name\":\"静夜思\",\"count\":3}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TagFragment boards = new TagFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, boards).commitNow();
        // no like rows yet, and one practice row: the blank titles open nothing
        boards.getView().findViewById(R.id.tag_like_title1).performClick();
        boards.getView().findViewById(R.id.tag_hot_title2).performClick();
        assertNull(AppRun.nextStarted());
        boards.getView().findViewById(R.id.tag_hot_title1).performClick();
        assertEquals("00028", AppRun.nextStarted().getStringExtra("pid"));
    }

    /** The like page's row of 梅花 opens the recording. */
    ResultActivity openPlum() throws Exception {
        MainActivity main = rankedShares();
        RecyclerView likes = rankPage(main, R.id.like_btn, 0);
        // The loop has no bound and ends only by returning at the reader's 梅花 row.
        for (int i = 0; ; i++) {
            View row = row(likes, i);
            if (reader.equals(text(row, R.id.rank_item_three)) && "梅花".equals(text(row, R.id.rank_item_two))) {
                row.performClick();
                return (ResultActivity) AppRun.open(AppRun.nextStarted());
            }
        }
    }

    @Test
    public void aRankedRecordingShowsThePoemPlaysAndOpensTheChallenge() throws Exception {
        ResultActivity result = openPlum();
        assertEquals(reader, ((TextView) result.findViewById(R.id.result_user)).getText().toString());
        assertEquals("100", ((TextView) result.findViewById(R.id.result_score)).getText().toString());
        // The count shown is the single like given by the fan in rankedShares.
        assertEquals("1", ((TextView) result.findViewById(R.id.result_txt_zan)).getText().toString());
        RecyclerView poem = result.findViewById(R.id.result_poem_recycle);
        assertEquals(6, poem.getAdapter().getItemCount());
        // A non-zero measured height shows the pinyin row was laid out, not just bound.
        assertTrue(row(poem, 2).findViewById(R.id.pinyin_text).getMeasuredHeight() > 0);

        result.findViewById(R.id.result_play).performClick();
        // The download is expected under the signed-in user's like path, then the reader's folder,
        // then pid plus .wav; the await on the stop button makes sure playback began before the
        // file's bytes are compared with the uploaded recording.
        File wav = new File(OKUtil.getLikePath(me.getUser()) + reader + "/00207.wav");
        AppRun.await(() -> result.findViewById(R.id.result_stop).getVisibility() == View.VISIBLE);
        assertTrue(Arrays.equals(HomeFeedTest.wav(), Files.readAllBytes(wav.toPath())));

        result.findViewById(R.id.challenge).performClick();
        Intent next = AppRun.nextStarted();
        assertTrue(next.getComponent().getClassName().matches(".*\\.Record(Read)?Activity"));
        assertEquals("00207", next.getStringExtra("pid"));
    }

    @Test
    public void leavingWhileTheRecordingDownloadsPlaysNothing() throws Exception {
        ResultActivity result = openPlum();
        result.findViewById(R.id.result_play).performClick();
        // Back is pressed before the download settles; settle then runs the pending work, and the
        // stop button staying GONE shows the late download started no playback.
        result.onBackPressed();
        AppRun.settle();
        assertEquals(View.GONE, result.findViewById(R.id.result_stop).getVisibility());
    }

    @Test
    public void aRecordingOpenedWithoutAnAccountSendsToLogin() {
        // No one is signed in here; the await waits until the guide has started its next screen
        // before a result screen is opened.
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.await(() -> AppRun.nextStarted() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("pid", "00207").putExtra("edtUser", "reader").putExtra("sid", "1");
        assertTrue(Robolectric.buildActivity(ResultActivity.class, intent).setup().get().isFinishing());
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void likeAndUnlikeMoveTheCountOnceEachAndOnesOwnRecordingHidesThem() throws Exception {
        ResultActivity result = openPlum();
        TextView count = result.findViewById(R.id.result_txt_zan);
        // The image raises the count from 1 to 2 and the count text lowers it back; each await
        // checks the server moved by exactly one.
        result.findViewById(R.id.result_image_zan).performClick();
        assertEquals("2", count.getText().toString());
        AppRun.await(() -> likesOnServer(plum) == 2);
        count.performClick();
        assertEquals("1", count.getText().toString());
        AppRun.await(() -> likesOnServer(plum) == 1);

        // Opening a recording whose owner is the signed-in user hides the like and challenge views
        // as INVISIBLE, not GONE.
        ResultActivity.start(result, "00207", me.getUser(), "90", "0", "0", me.getUser());
        ResultActivity own = (ResultActivity) AppRun.open(AppRun.nextStarted());
        for (int id : new int[]{R.id.result_image_zan, R.id.result_txt_zan, R.id.challenge, R.id.challenge_txt}) {
            assertEquals(View.INVISIBLE, own.findViewById(id).getVisibility());
        }
    }

}
