/*
 * Robolectric tests for the home feed of shared recordings, its top banner, and the comment page a
 * share opens. Shares are created by uploading a generated wav through AppRun. MainActivity is
 * then built and the feed RecyclerView is read through row(), which measures and lays out the list
 * at a fixed size so view holders exist for the requested positions. Position 0 of the feed holds
 * the banner, and shares start at position 1. Playback is read from a private mediaPlayer field by
 * reflection. Taps on rows, banner pages and popups are followed through the next started intent
 * or the latest popup window.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.model.PoemShare;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.CommentDetailActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.activity.TnsjBookListActivity;
import com.youth.banner.Banner;
import com.valdaria.sinology.ui.fragment.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home feed of shared recordings and a share's comment page (map/jobs.md J7, J11). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** A short voiced recording: 0.3 s of a tone, 16 kHz mono PCM in a wav. */
    static byte[] wav() {
        // 4800 samples at 16000 per second give the 0.3 s. At 2 bytes per sample, the data chunk
        // is 9600 bytes.
        int n = 4800;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 44-byte header follows the standard RIFF/WAVE layout with little-endian fields.
        // Bytes that are not set stay zero.
        byte[] head = new byte[44];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, head, 8, 8);
        // These set the fmt chunk size 16, format 1 (PCM), 1 channel, a rate of 0x3E80 = 16000, a
        // block align of 2 and 16 bits per sample.
        head[16] = 16;
        head[20] = 1;
        head[22] = 1;
        head[24] = (byte) 0x80;
        head[25] = 0x3e;
        head[32] = 2;
        head[34] = 16;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, head, 36, 4);
        // The data size 9600 = 0x2580 is written low byte first (0x80, then 0x25). The two upper
        // bytes stay zero, which holds while n * 2 fits in 16 bits.
        head[40] = (byte) (n * 2);
        head[41] = (byte) (n * 2 >> 8);
        out.write(head, 0, 44);
        for (int i = 0; i < n; i++) {
            // A sine of amplitude 8000 stays well inside the 16-bit range, advancing 0.3 radians
            // per sample.
            short s = (short) (8000 * Math.sin(i * 0.3));
            // ByteArrayOutputStream.write keeps only the low 8 bits of its int. So s & 0xff and s
            // >> 8 give the low and high bytes, even for negative samples.
            out.write(s & 0xff);
            out.write(s >> 8);
        }
        return out.toByteArray();
    }

    /** Uploads a scored practice recording of pid (command 22, type 0), which the server keeps as a share. */
    static byte[] upload(String token, String pid) throws Exception {
        byte[] wav = wav();
        // The server reply must have ret 0. The bytes are returned so callers can compare them
        // with a downloaded copy.
        assertEquals(0, AppRun.upload(token, pid, wav).getInt("ret"));
        return wav;
    }

    /** The view of the adapter position, scrolled into sight. */
    static View row(RecyclerView list, int position) {
        // Scrolling only requests the move. Without a window the list is never drawn, so the
        // condition runs measure and layout itself at a fixed 480 by 800 until the holder is
        // bound.
        list.scrollToPosition(position);
        View[] view = new View[1];
        AppRun.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // A position that is not bound yet gives a null holder, and the condition fails for
            // that try.
            return (view[0] = holder == null ? null : holder.itemView) != null;
        });
        return view[0];
    }

    /** The state of the media player a screen or row holds in its field "mediaPlayer" (its sound is not observable otherwise). */
    static ShadowMediaPlayer.State player(Object owner) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses, so the
            // field must be declared there under exactly this name.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            MediaPlayer player = (MediaPlayer) field.get(owner);
            // A null field returns null instead of a state, so callers can tell "no player" from a
            // player in any state.
            return player == null ? null : shadowOf(player).getState();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static RecyclerView feed(MainActivity main) {
        return main.findViewById(R.id.fh_recycler);
    }

    /** Signs in, shares a recording, opens the home page and waits until the feed shows it first. */
    static RecyclerView openFeed(SinologyAccount account, String pid) throws Exception {
        upload(account.getToken(), pid);
        RecyclerView list = feed(Robolectric.buildActivity(MainActivity.class).setup().get());
        // More than two items means the banner plus at least two shares. Position 1 must show this
        // user's name, so the upload just made is the first share.
        AppRun.await(() -> list.getAdapter().getItemCount() > 2 && account.getUser().equals(text(row(list, 1), R.id.fhi_username)));
        return list;
    }

    @Test
    public void theFeedShowsEachShareAndPlaysItsRecording() throws Exception {
        SinologyAccount account = AppRun.signIn(AppRun.newUser("feed"), "secret1");
        RecyclerView list = openFeed(account, "00002");
        View row = row(list, 1);
        assertEquals("《春晓》 100分", text(row, R.id.fh_content_tv));
        assertEquals("0", text(row, R.id.fh_like_tv));
        assertEquals("0", text(row, R.id.fh_pl_tv));
        // The time is expected in the form year-month-day hour:minute:second, with two-digit
        // fields and a four-digit year.
        assertTrue(text(row, R.id.fhi_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        View voice = row.findViewById(R.id.fh_voice_tv);
        voice.performClick();
        // Clicking the voice view is expected to save the recording in this folder as exactly one
        // non-empty file. wav() is deterministic, so its bytes must match the file.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sinology_share_record");
        AppRun.await(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        assertTrue(Arrays.equals(wav(), Files.readAllBytes(dir.listFiles()[0].toPath())));
        Object holder = list.findViewHolderForAdapterPosition(1);
        // The state is read from the row's view holder, because that object holds the mediaPlayer
        // field.
        AppRun.await(() -> player(holder) == ShadowMediaPlayer.State.STARTED);
        // A second click on the same row must leave the player in END, not merely paused.
        voice.performClick();
        assertEquals(ShadowMediaPlayer.State.END, player(holder));
    }

    @Test
    public void pullToRefreshShowsNewSharesAndTheBottomLoadsTheNextPage() throws Exception {
        SinologyAccount account = AppRun.signIn(AppRun.newUser("page"), "secret1");
        // Ten uploads make sure there are enough shares for the first load, which is expected to
        // show 12 items: the banner plus eleven shares.
        for (int i = 0; i < 10; i++) {
            upload(account.getToken(), "00065");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = feed(main);
        AppRun.await(() -> list.getAdapter().getItemCount() == 12);
        upload(account.getToken(), "00333");
        HomePageFragment home = (HomePageFragment) main.getSupportFragmentManager().getFragments().get(0);
        // onRefresh is called directly, as a pull would. The new share then heads the list while
        // the count stays 12, so a refresh replaces the page rather than appending to it.
        home.onRefresh();
        AppRun.await(() -> "《悯农》 100分".equals(text(row(list, 1), R.id.fh_content_tv)));
        assertEquals(12, list.getAdapter().getItemCount());
        // This brings the last loaded row into view before the small scroll back and forth.
        row(list, 11);
        // up a little and down to the bottom again before the next page arrives: it is added once
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        AppRun.await(() -> list.getAdapter().getItemCount() > 12);
        assertEquals("《登鹳雀楼》 100分", text(row(list, 11), R.id.fh_content_tv));
        // Sleeping 1.5 s of real time and then idling the main looper lets any late second load
        // arrive before the list is checked for duplicates.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's private shares list is read by reflection. Every id must be new to the
        // set, and the id that repeats becomes the assertion message.
        Field field = HomePageFragment.class.getDeclaredField("shares");
        field.setAccessible(true);
        Set<String> ids = new HashSet<>();
        for (PoemShare share : (List<PoemShare>) field.get(home)) {
            assertTrue(share.getId(), ids.add(share.getId()));
        }
    }

    @Test
    public void aRowOpensItsCommentsWhereOneLikesAndReplies() throws Exception {
        SinologyAccount account = AppRun.signIn(AppRun.newUser("detail"), "secret1");
        RecyclerView list = openFeed(account, "00285");
        // Tapping a share row must start CommentDetailActivity. The intent is kept so the same
        // share can be opened a second time.
        row(list, 1).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = AppRun.open(next);
        assertEquals("《江雪》 100分", ((TextView) detail.findViewById(R.id.fcd_content_tv)).getText().toString());

        TextView like = detail.findViewById(R.id.fcd_like_tv);
        like.performClick();
        AppRun.await(() -> "1".equals(like.getText().toString()));

        reply(detail, "好诗好读");
        AppRun.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView replies = detail.findViewById(R.id.fcd_reclerview);
        assertEquals("好诗好读", text(row(replies, 0), R.id.reply_content));

        // A second screen built from the same intent must show the reply and the like count on its
        // own. The author name ends with a full-width colon.
        Activity again = AppRun.open(next);
        RecyclerView loaded = again.findViewById(R.id.fcd_reclerview);
        AppRun.await(() -> loaded.getAdapter().getItemCount() == 1);
        assertEquals(account.getUser() + "：", text(row(loaded, 0), R.id.reply_user_name));
        assertEquals("1", ((TextView) again.findViewById(R.id.fcd_like_tv)).getText().toString());
    }

    /** Opens the reply box, types the text and posts it. */
    static EditText reply(Activity detail, String content) {
        detail.findViewById(R.id.fcd_pl_tv).performClick();
        // The reply box is a PopupWindow, and its content view holds both the text field and the
        // send button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText text = popup.getContentView().findViewById(R.id.replyTxt);
        text.setText(content);
        popup.getContentView().findViewById(R.id.replyBtn).performClick();
        return text;
    }

    @Test
    public void repliesAreCheckedAndOnlyTheirAuthorDeletesThem() throws Exception {
        SinologyAccount other = AppRun.signIn(AppRun.newUser("writer"), "secret1");
        RecyclerView list = openFeed(other, "00071");
        row(list, 1).performClick();
        Intent share = AppRun.nextStarted();
        Activity byOther = AppRun.open(share);
        reply(byOther, "别人的回复");
        AppRun.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

        AppRun.signIn(AppRun.newUser("reader"), "secret1");
        Activity detail = AppRun.open(share);
        RecyclerView replies = detail.findViewById(R.id.fcd_reclerview);
        AppRun.await(() -> replies.getAdapter().getItemCount() == 1);

        // Only spaces count as empty. The 141 characters below are one over the limit. Both of
        // these checks give their toast at once.
        reply(detail, "   ");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        char[] longText = new char[141];
        Arrays.fill(longText, '诗');
        reply(detail, new String(longText));
        assertEquals("回复内容不超过140个字", ShadowToast.getTextOfLatestToast());
        // The banned-word answer is awaited rather than read at once.
        reply(detail, "这里有赌博的内容");
        AppRun.await(() -> "回复内容包含了违禁信息，\n请您修改后提交".equals(ShadowToast.getTextOfLatestToast()));
        reply(detail, "我的回复");
        AppRun.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The other user's reply plus this one make two.
        assertEquals(2, replies.getAdapter().getItemCount());

        // Row 0 is the other user's reply, so tapping it must not open a new popup. The popup
        // object is compared by identity.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(replies, 0).performClick();
        assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Row 1 is the reader's own reply, and tapping it opens a popup with the delete action.
        row(replies, 1).performClick();
        PopupWindow delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(before == delete);
        delete.getContentView().findViewById(R.id.delete).performClick();
        AppRun.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, replies.getAdapter().getItemCount());
        assertEquals("别人的回复", text(row(replies, 0), R.id.reply_content));
    }

    /** Shows the banner page as a person swipes to it, then taps it. */
    static void tapBanner(RecyclerView feed, Banner banner, int page) {
        // The banner's first child is its ViewPager and its second holds the title. Passing false
        // jumps straight to the page without a smooth scroll.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(page, false);
        // The layout pass from row() places the pages. Only the child whose left edge equals the
        // pager's scroll offset is the page on screen, and only that one is clicked.
        row(feed, 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // No child at the scroll offset means the requested page was not laid out.
        throw new AssertionError("no banner page " + page);
    }

    static Banner banner(RecyclerView feed) {
        Banner banner = row(feed, 0).findViewById(R.id.banner);
        // The pager gets its adapter only after the banner list has loaded.
        AppRun.await(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        return banner;
    }

    @Test
    public void theBannerShowsTheServersListAndFollowsEachJump() throws Exception {
        AppRun.signIn(AppRun.newUser("banner"), "secret1");
        RecyclerView feed = feed(Robolectric.buildActivity(MainActivity.class).setup().get());
        Banner banner = banner(feed);
        // Six pages are expected, tapped below by index 0 to 5.
        assertEquals(6, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        TextView title = (TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
        assertTrue(title.getText().toString().startsWith("每日一读："));

        tapBanner(feed, banner, 0);
        Intent poem = AppRun.nextStarted();
        // The start may be RecordActivity or RecordReadActivity, and its pid extra must be digits
        // only.
        assertTrue(poem.getComponent().getClassName().matches(".*\\.Record(Read)?Activity"));
        assertTrue(poem.getStringExtra("pid").matches("\\d+"));

        tapBanner(feed, banner, 1);
        // The title view follows the current page, so after page 1 is tapped it shows that page's
        // title.
        assertEquals("关于国学诵读", title.getText().toString());
        Activity web = AppRun.open(AppRun.nextStarted());
        assertEquals("https://app-backend.example/rest-api/v1.0/page/about",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // WeChat is not installed here, and the billing stand-in leaves the order unpaid: no screen opens.
        tapBanner(feed, banner, 2);
        tapBanner(feed, banner, 4);
        // Idling the main looper runs any pending start, so the null check covers late starts too.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppRun.nextStarted());

        // An app that is not installed opens its store page.
        tapBanner(feed, banner, 5);
        // The started intent carries this market URI as its data.
        assertEquals("market://details?id=com.valdaria.dict", AppRun.nextStarted().getDataString());
    }

    @Test
    public void theTextbookBannerListsTheBooksAndTheirPoemsOpen() throws Exception {
        AppRun.signIn(AppRun.newUser("book"), "secret1");
        RecyclerView feed = feed(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Banner page 3 opens the textbook book list.
        tapBanner(feed, banner(feed), 3);
        Activity books = AppRun.open(AppRun.nextStarted());
        assertEquals(TnsjBookListActivity.class, books.getClass());
        ListView bookList = books.findViewById(R.id.lv_booklist);
        assertEquals(6, bookList.getAdapter().getCount());
        // A null view is enough for performItemClick, which works on the adapter position. In book
        // 1's poem list, 静夜思 is at position 3.
        bookList.performItemClick(null, 0, 0);
        Activity poems = AppRun.open(AppRun.nextStarted());
        ListView poemList = poems.findViewById(R.id.lv_poemlist);
        assertEquals("静夜思", poemList.getAdapter().getItem(3));
        poemList.performItemClick(null, 3, 3);
        Intent poem = AppRun.nextStarted();
        assertTrue(poem.getComponent().getClassName().matches(".*\\.Record(Read)?Activity"));
        assertEquals("00028", poem.getStringExtra("pid"));
    }
}
