/*
 * Robolectric tests that drive the feedback chat, the advice form and the main screen's back
 * handling through their views, then check list rows, toasts and fragment tags. Each test first
 * signs in a fresh user through AppRun. The chat test seeds rows in the Bmob FeedBack table with
 * save before it builds FeedbackActivity, so the list has data when it loads. The rules test
 * changes the Realm account inside a transaction before it builds MainActivity, so the profile tab
 * reads the changed state.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.model.FeedBack;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.AdvisorActivity;
import com.valdaria.sinology.ui.FeedbackActivity;
import com.valdaria.sinology.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import util.DataOperator;

/** The feedback screens (started by an explicit intent), leaving the app, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackListsTheChatNewestFirstAndShowsASentMessage() {
        // A new user per test keeps each run's chat apart, because save stores this name as the
        // user of every seeded row.
        String user = AppRun.newUser("fb");
        AppRun.signIn(user, "secret1");
        // The first row goes from the user to "kefu" and the second comes back. The list is
        // expected newest first, so the reply is row 0 and the user's message is row 1.
        save(user, user, "kefu", "朗读没有声音");
        save(user, "kefu", user, "请检查麦克风权限");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.lv_feedback);
        // The adapter is null until the chat loads. The count of 2 is the two seeded rows.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each row reads as a sender label and then the text: "客服" for the service side, "我" for
        // the user. Checking only the two ends keeps the test independent of what the row puts
        // between them.
        assertTrue(item(list, 0).startsWith("客服") && item(list, 0).endsWith("请检查麦克风权限"));
        assertTrue(item(list, 1).startsWith("我") && item(list, 1).endsWith("朗读没有声音"));

        ((EditText) screen.findViewById(R.id.advisor_edit_text)).setText("好了，谢谢");
        // Sending adds a third row, which is expected at position 0 because it is the newest.
        screen.findViewById(R.id.submit_button).performClick();
        AppRun.await(() -> list.getAdapter().getCount() == 3);
        assertTrue(item(list, 0).startsWith("我") && item(list, 0).endsWith("好了，谢谢"));
        assertEquals("反馈提交成功,我们将尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advisorSendsFeedbackAndShowsTheThanks() {
        AppRun.signIn(AppRun.newUser("adv"), "secret1");
        AdvisorActivity screen = Robolectric.buildActivity(AdvisorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvisorActivity.class)).setup().get();
        EditText text = screen.findViewById(R.id.advisor_edit_text);
        text.setText("希望多些宋词");
        screen.findViewById(R.id.submit_button).performClick();
        // The thanks appear as a fragment tagged "feedback". Once it exists, the input field is
        // expected to be empty.
        AppRun.await(() -> screen.getSupportFragmentManager().findFragmentByTag("feedback") != null);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void adviceSentWhileTheUserIsAwayIsClearedAsSent() {
        AppRun.signIn(AppRun.newUser("adv"), "secret1");
        ActivityController<AdvisorActivity> advisor = Robolectric.buildActivity(AdvisorActivity.class).setup();
        EditText text = advisor.get().findViewById(R.id.advisor_edit_text);
        text.setText("希望多些元曲");
        advisor.get().findViewById(R.id.submit_button).performClick();
        // Pausing and stopping right after the click puts the screen in the background before
        // AppRun.settle runs the pending work. The field must still end up empty.
        advisor.pause().stop();
        AppRun.settle();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        AppRun.signIn(AppRun.newUser("exit"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both presses happen with no clock advance between them, so the second falls inside the
        // two-second window and finishes the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rulesWechatAccountNameAndNoPasswordEntryEmptyFeedbackSingleBack() {
        AppRun.signIn(AppRun.newUser("rule"), "secret1");

        // A WeChat account (state 2) has no change-password entry.
        DataOperator data = new DataOperator(RuntimeEnvironment.getApplication());
        SinologyAccount account = DataOperator.getCurrentAccount(RuntimeEnvironment.getApplication());
        // Realm allows changes to a managed object only inside a transaction, so state and
        // nickname are set between begin and commit. This happens before MainActivity is built, so
        // the profile tab sees them.
        data.getRealm().beginTransaction();
        account.setState(2);
        account.setNickname("微信用户");
        data.getRealm().commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        assertEquals("微信用户", ((TextView) main.findViewById(R.id.my_user)).getText().toString());
        main.findViewById(R.id.tab_my_option).performClick();
        Fragment[] options = new Fragment[1];
        // The options page is looked up by the tag FragmentPagerAdapter gives position 4 of
        // my_view_pager. Both the fragment and its view are created later, so the condition needs
        // both.
        AppRun.await(() -> (options[0] = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":4")) != null && options[0].getView() != null);
        RecyclerView list = options[0].getView().findViewById(R.id.recycle_content);
        AppRun.await(() -> list.getAdapter() != null);
        // Three option rows are expected for an account in state 2. The change-password row is not
        // among them.
        assertEquals(3, list.getAdapter().getItemCount());

        // An empty feedback is refused on both screens.
        AdvisorActivity advisor = Robolectric.buildActivity(AdvisorActivity.class).setup().get();
        // The input field was never filled, so this submits empty content.
        advisor.findViewById(R.id.submit_button).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(advisor.getSupportFragmentManager().findFragmentByTag("feedback"));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.submit_button).performClick();
        assertEquals("请您输入反馈内容", ShadowToast.getTextOfLatestToast());

        // One back only warns.
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** A row of the Bmob FeedBack table, as the app or the service desk writes it. */
    private static void save(String user, String sender, String receiver, String content) {
        FeedBack row = new FeedBack();
        row.setUser(user);
        row.setSender(sender);
        row.setReceiver(receiver);
        row.setContent(content);
        // A one-element array lets the anonymous listener set a flag the method can read, because
        // captured locals must be effectively final.
        boolean[] saved = new boolean[1];
        row.save(new cn.bmob.v3.listener.SaveListener<String>() {
            @Override
            public void done(String id, cn.bmob.v3.exception.BmobException e) {
                // Only a null exception counts as saved. On a failure the flag stays false.
                saved[0] = e == null;
            }
        });
        AppRun.await(() -> saved[0]);
    }

    private static String item(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        // String.valueOf turns the adapter item into the text the assertions match. A null item
        // would become "null".
        return String.valueOf(adapter.getItem(i));
    }
}
