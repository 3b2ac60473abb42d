/*
 * Robolectric tests that browse the poem library the way a user taps through it: the library tab's
 * pages, LibActivity, the close-reading tab, search, and the textbook lists. Each test begins with
 * installAndSignIn, which runs GuideActivity until it starts MainActivity and only then signs in.
 * The helpers idle the main looper for 50 ms before reading rows, find a row by its text and click
 * it, and skip over started intents until one for the wanted activity class appears. Rows are read
 * from attached children only, so expected lists hold the rows on screen, not the whole adapter.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.LibActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.OtherRecordActivity;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.SearchActivity;
import com.valdaria.sinology.ui.activity.TnsjBookListActivity;
import com.valdaria.sinology.ui.activity.TnsjPoemListActivity;
import com.valdaria.sinology.ui.fragment.IntensiveReadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the library (诵读, LibActivity, 精读), search and the textbook list, as a user does on the screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A fresh install: the guide page imports the shipped poems, then the user signs in. */
    static void installAndSignIn(String prefix) {
        // The guide page must end by starting MainActivity. Intents for other screens are taken
        // off the queue by nextStarted and ignored.
        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.await(() -> {
            Intent next = AppRun.nextStarted();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        AppRun.signIn(AppRun.newUser(prefix), "secret1");
    }

    /** Lets posted work and layout passes run. */
    static void settle() {
        // idleFor advances the main looper's clock by 50 ms and runs whatever becomes due,
        // including posted layout passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static List<String> rows(RecyclerView list, int textId) {
        settle();
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows off screen are missing and the order is the
        // order on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void tapRow(RecyclerView list, int textId, String text) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first child whose text matches is clicked. The settle afterwards lets the work
            // the click posts run.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                settle();
                return;
            }
        }
        // The message lists the visible rows so a miss can be understood.
        throw new AssertionError("no row " + text + " in " + rows(list, textId));
    }

    /** The IReadFrament page at this position of the 诵读 tab. */
    static View page(FragmentActivity main, int position) {
        settle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof IntensiveReadFragment) {
                // The pager's pages carry the FragmentPagerAdapter tag built from frg_iread and
                // the position. Only the first IntensiveReadFragment found is searched.
                return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.frg_iread + ":" + position).getView();
            }
        }
        throw new AssertionError("no 诵读 tab");
    }

    static Intent started(Class<? extends Activity> type) {
        Intent next = AppRun.nextStarted();
        // Intents for other classes are dropped on the way, so a later call cannot see them. A
        // null means the queue ran out.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = AppRun.nextStarted();
        }
        assertTrue("no " + type.getSimpleName() + " started", next != null);
        return next;
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void browseThePracticeLibraryAndOpenAText() {
        installAndSignIn("lib");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_lib).performClick();
        View level = page(main, 0);
        RecyclerView index = level.findViewById(R.id.recycle_index);
        RecyclerView content = level.findViewById(R.id.recycle_content);
        // Row 0 of every index list is 全部 (all), followed by the levels.
        assertEquals(Arrays.asList("全部", "1", "2", "3"), rows(index, R.id.lib_index_text));
        assertEquals(Arrays.asList("静夜思", "春晓", "登鹳雀楼", "悯农", "江雪", "望庐山瀑布", "梅花"), rows(content, R.id.lib_content_text));
        // One pending started intent is taken off the queue, so started() looks only at what the
        // tap starts.
        AppRun.nextStarted();
        tapRow(content, R.id.lib_content_text, "梅花");
        Intent read = started(RecordReadActivity.class);
        assertEquals("00207", read.getStringExtra("pid"));
        // The default passed is true, so false proves the extra was set to false.
        assertFalse(read.getBooleanExtra("isRead", true));
    }

    @Test
    public void eachLibraryTabFiltersByItsRows() {
        installAndSignIn("tabs");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_lib).performClick();
        // tabs, rows, chosen and texts are parallel arrays. For tab i, rows[i] are its first index
        // rows, chosen[i] is tapped, and texts[i] are the first texts that choice shows.
        int[] tabs = {R.id.tab_lib_level, R.id.tab_lib_dynasty, R.id.tab_lib_author, R.id.tab_lib_theme, R.id.tab_lib_book};
        String[][] rows = {
                {"全部", "1", "2", "3"}, {"全部", "汉", "三国", "晋", "南北朝", "唐"},
                {"全部", "李白", "孟浩然", "王之涣", "李绅", "柳宗元", "王安石"},
                {"全部", "思乡", "四季", "山水", "田园", "咏物"}, {"全部", "一年级", "二年级"}};
        String[] chosen = {"3", "宋", "王安石", "思乡", "一年级"};
        String[][] texts = {{"望庐山瀑布", "梅花", "赋得古原草送别"}, {"梅花", "晓出净慈寺送林子方", "元日"}, {"梅花", "元日", "泊船瓜洲", "书湖阴先生壁"},
                {"静夜思", "枫桥夜泊", "回乡偶书(其一）"}, {"静夜思", "春晓", "悯农"}};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The chosen tab's text turns orange, and page i of the pager belongs to tab i.
            assertEquals(color(R.color.orange), ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
            View page = page(main, i);
            RecyclerView index = page.findViewById(R.id.recycle_index);
            RecyclerView content = page.findViewById(R.id.recycle_content);
            // the first rows of each list (the screen shows about seven)
            assertEquals(Arrays.asList(rows[i]), rows(index, R.id.lib_index_text).subList(0, rows[i].length));
            tapRow(index, R.id.lib_index_text, chosen[i]);
            assertEquals(Arrays.asList(texts[i]), rows(content, R.id.lib_content_text).subList(0, texts[i].length));
            tapRow(index, R.id.lib_index_text, "全部");
            // Choosing 全部 again must bring back all 120 texts. They are counted on the adapter
            // because the screen shows only a few.
            assertEquals(120, content.getAdapter().getItemCount());
        }
    }

    @Test
    public void libActivityStartsOnTheTabItsTypeNames() {
        installAndSignIn("libact");
        // type 2 is the author tab, the third in the order level, dynasty, author, theme, book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibActivity.class).putExtra("type", 2);
        LibActivity lib = Robolectric.buildActivity(LibActivity.class, intent).setup().get();
        assertEquals(color(R.color.orange), ((TextView) lib.findViewById(R.id.tab_lib_author)).getCurrentTextColor());
        RecyclerView index = lib.findViewById(R.id.recycle_index);
        RecyclerView content = lib.findViewById(R.id.recycle_content);
        // Row 0 is 全部, so the first author is at position 1.
        assertEquals("李白", rows(index, R.id.lib_index_text).get(1));
        tapRow(index, R.id.lib_index_text, "王安石");
        assertEquals(Arrays.asList("梅花", "元日", "泊船瓜洲", "书湖阴先生壁"), rows(content, R.id.lib_content_text));
        tapRow(content, R.id.lib_content_text, "元日");
        assertEquals("00059", started(RecordReadActivity.class).getStringExtra("pid"));
    }

    @Test
    public void theChosenRowStaysTheOnlyMarkedOneAfterScrollingAwayAndBack() {
        installAndSignIn("scroll");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibActivity.class).putExtra("type", 2);
        LibActivity lib = Robolectric.buildActivity(LibActivity.class, intent).setup().get();
        RecyclerView index = lib.findViewById(R.id.recycle_index);
        RecyclerView content = lib.findViewById(R.id.recycle_content);
        tapRow(index, R.id.lib_index_text, "王安石");
        List<String> chosen = rows(content, R.id.lib_content_text);
        // Scrolling the index 5000 px down and back recycles its row views, so a rebound view must
        // not keep another row's state.
        for (int dy : new int[]{5000, -5000}) {
            index.scrollBy(0, dy);
            settle();
        }
        // Tapping the same author again must show the same content as before.
        tapRow(index, R.id.lib_index_text, "王安石");
        assertEquals(chosen, rows(content, R.id.lib_content_text));
        tapRow(index, R.id.lib_index_text, "李白");
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) {
            // lib_index_side is the mark of the chosen row. After choosing 李白, exactly that one
            // visible row may show it.
            if (index.getChildAt(i).findViewById(R.id.lib_index_side).getVisibility() == View.VISIBLE) {
                marked.add(((TextView) index.getChildAt(i).findViewById(R.id.lib_index_text)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("李白"), marked);
    }

    @Test
    public void intensiveReadingListsTheTextsWithDefinitions() {
        installAndSignIn("jd");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_read_care).performClick();
        // A one-element array holds the list found in the loop. If there were several
        // LibReadFragment instances, the last one would win.
        RecyclerView lists[] = new RecyclerView[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.valdaria.sinology.ui.fragment.LibReadFragment) {
                lists[0] = f.getView().findViewById(R.id.recycle_content);
            }
        }
        assertEquals(Arrays.asList("静夜思", "登鹳雀楼"), rows(lists[0], R.id.lib_content_text));
        AppRun.nextStarted();
        tapRow(lists[0], R.id.lib_content_text, "登鹳雀楼");
        Intent read = started(RecordActivity.class);
        assertEquals("00065", read.getStringExtra("pid"));
        // The default passed is false, so true proves the extra was set. These texts open
        // RecordActivity, not RecordReadActivity.
        assertTrue(read.getBooleanExtra("isRead", false));
    }

    @Test
    public void searchListsTitlesLinesAndOtherTextsGrouped() {
        installAndSignIn("search");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_search).performClick();
        SearchActivity search = (SearchActivity) AppRun.open(started(SearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("初");
        search.findViewById(R.id.search_btn).performClick();
        RecyclerView list = search.findViewById(R.id.search_recycler);
        // Title matches come first, then poem lines, then other texts. A line match is shown cut
        // off with an ellipsis.
        assertEquals(Arrays.asList("初夏游张园", "饮湖上初晴后雨", "暮江吟...", "人之初，"), rows(list, R.id.search_name));
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.search_title);
            headers.add(title.getVisibility() == View.VISIBLE ? title.getText().toString() : "");
        }
        // A group's header is visible only on its first row, and a hidden header is recorded as an
        // empty string, so the two titles share 题目.
        assertEquals(Arrays.asList("题目", "", "诗句", "蒙学"), headers);
        assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
        tapRow(list, R.id.search_name, "初夏游张园");
        // A poem result opens RecordReadActivity with its numeric pid. The 蒙学 result opens
        // OtherRecordActivity with a pid made of two parts joined by "|".
        assertEquals("02174", started(RecordReadActivity.class).getStringExtra("pid"));
        tapRow(list, R.id.search_name, "人之初，");
        assertEquals("szj|1", started(OtherRecordActivity.class).getStringExtra("pid"));
    }

    @Test
    public void anEmptyOrUnknownWordFindsNothingAndSaysSo() {
        installAndSignIn("none");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView empty = search.findViewById(R.id.search_empty);
        RecyclerView list = search.findViewById(R.id.search_recycler);
        // Searching with the field still empty gives the prompt text and no results.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入关键字", empty.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.search_edit)).setText("鲸鱼");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("没有找到相关内容", empty.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void everyPoemOfTheTextbookListOpensUnderItsTitle() {
        installAndSignIn("book");
        TnsjBookListActivity books = Robolectric.buildActivity(TnsjBookListActivity.class).setup().get();
        settle();
        int withNotes = 0;
        // Six books are tapped in turn. Each must start TnsjPoemListActivity with BOOK set to its
        // 1-based number, and the default of 0 fails the check.
        for (int book = 0; book < 6; book++) {
            shadowOf((ListView) books.findViewById(R.id.lv_booklist)).performItemClick(book);
            Intent opened = started(TnsjPoemListActivity.class);
            assertEquals(book + 1, opened.getIntExtra("BOOK", 0));
            ListView list = AppRun.open(opened).findViewById(R.id.lv_poemlist);
            settle();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every poem in the list is opened by position. Its title must equal the list item
                // with all non-Han characters removed, so punctuation and brackets do not count.
                shadowOf(list).performItemClick(i);
                Activity poem = AppRun.open(AppRun.nextStarted());
                // Only poems that open RecordActivity are counted.
                withNotes += poem instanceof RecordActivity ? 1 : 0;
                assertEquals(((String) list.getAdapter().getItem(i)).replaceAll("\\P{IsHan}", ""), ReadingTest.title(poem));
            }
        }
        // the 精读 ones (静夜思, 登鹳雀楼) open with their notes
        assertEquals(2, withNotes);
    }
}
