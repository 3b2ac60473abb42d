/*
 * Drives the account screens as a person would, with a real server behind NetUtil. Users come from
 * AppRun.newUser, so each test has fresh names; serverUser and serverLogin act on the server
 * directly, to set up or check state apart from the screens. The screens' answers are read three
 * ways: toasts through ShadowToast, message dialogs through dialogReply, and the next started
 * activity through AppRun.nextStarted. The password reset reads its code from the mail file the
 * server writes.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.model.Favorite;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.Like;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.AgreementActivity;
import com.valdaria.sinology.ui.ForgetPwActivity;
import com.valdaria.sinology.ui.GuideActivity;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.RegisterActivity;
import com.valdaria.sinology.ui.ResetPwActivity;
import com.valdaria.sinology.ui.UpdatePWActivity;
import com.valdaria.sinology.ui.adapter.MyOptionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import util.DataOperator;

/** The account jobs on their screens: register, log in, forgotten password, change password, the agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void registerShowsSuccessAndOpensLogin() throws Exception {
        String user = AppRun.newUser("reg");
        RegisterActivity register = fillRegister(user, "secret1", "secret1");
        register.findViewById(R.id.register).performClick();
        // Pressing 确定 on the success dialog is what starts the login screen checked next.
        assertEquals("注册成功", dialogReply(true));
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // ret 0 shows the server now holds the user with this password.
        assertEquals(0, AppRun.serverLogin(user, "secret1").getInt("ret"));
    }

    @Test
    public void registerRefusesBadInputAndTakenNames() throws Exception {
        // Each case builds a fresh register screen, so no field carries over from the one before.
        fillRegister("1abc", "secret1", "secret1").findViewById(R.id.register).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vali_name), ShadowToast.getTextOfLatestToast());
        fillRegister(AppRun.newUser("reg"), "secret1", "secret2").findViewById(R.id.register).performClick();
        assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
        RegisterActivity noPhone = fillRegister(AppRun.newUser("reg"), "secret1", "secret1");
        type(noPhone, R.id.register_phone, "");
        noPhone.findViewById(R.id.register).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        // None of the three local refusals opened a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String user = AppRun.newUser("reg");
        // The name is taken on the server first, so the form's own registration of it is refused
        // there.
        AppRun.serverUser(user, "secret1");
        fillRegister(user, "other1", "other1").findViewById(R.id.register).performClick();
        assertEquals("用户名已存在，请输入其他用户名", dialogReply(false));
    }

    @Test
    public void loginStoresTheAccountSyncsTheUserRowsAndOpensMain() throws Exception {
        String user = AppRun.newUser("login");
        String token = AppRun.serverUser(user, "secret1");
        // Seeds server data for the user before the phone logs in: a favorite and an upload of
        // poem 00028.
        NetUtil net = new NetUtil();
        net.favorite(AppRun.frame("{\"t\":\"" + token + "\",\"pid\":\"00028\"}"));
        // len matches the 3200 zero bytes appended, 0.1 s of 16 kHz mono 16-bit audio (2 × 16000
        // bytes per second).
        byte[] head = AppRun.frame("{\"t\":\"" + token + "\",\"pid\":\"00028\",\"type\":0,\"len\":3200}");
        byte[] upload = new byte[head.length + 3200];
        System.arraycopy(head, 0, upload, 0, head.length);
        net.upload(upload);
        net.close();

        Robolectric.buildActivity(GuideActivity.class).setup();
        AppRun.open();
        // The guide opens main, and main opens login when no account is stored.
        LoginActivity login = (LoginActivity) AppRun.open();
        DataOperator shared = new DataOperator(login);
        // The start has synced ranking rows into the shared store; the sid of this user's entry is
        // the one liked next.
        String sid = shared.queryDataFirst(shared.getRealm().where(RankingLike.class).equalTo("user", user)).getSid();
        net = new NetUtil();
        net.like(AppRun.frame("{\"t\":\"" + token + "\",\"id\":\"" + sid + "\",\"u\":\"" + user + "\"}"));
        net.close();
        fillLogin(login, user, "secret1", true);
        login.findViewById(R.id.login).performClick();
        // The start's own timer may open the login screen once more meanwhile; main must follow.
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = AppRun.nextStarted()) != null && next[0].getComponent() != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));

        // getState of 1 is what this test expects of an account just logged in.
        SinologyAccount account = DataOperator.getCurrentAccount(login);
        assertEquals(user, account.getUser());
        assertEquals(1, account.getState());
        // The user's own store, apart from the shared one, must now hold every row seeded above:
        // the uploaded history, the favorite, the like and some games.
        DataOperator mine = new DataOperator(login, user);
        assertNotNull(mine.queryDataFirst(mine.getRealm().where(History.class).equalTo("id", "00028")));
        assertNotNull(mine.queryDataFirst(mine.getRealm().where(Favorite.class).equalTo("id", "00028")));
        assertNotNull(mine.queryDataFirst(mine.getRealm().where(Like.class).equalTo("sid", sid)));
        assertTrue(mine.queryDataAll(mine.getRealm().where(Game.class)).size() > 0);
    }

    @Test
    public void loginRefusesUntickedAgreementEmptyFieldsAndAWrongPassword() throws Exception {
        String user = AppRun.newUser("login");
        AppRun.serverUser(user, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Columns: user, password, agreement flag (any non-empty value ticks it) and the toast
        // expected.
        String[][] cases = {
                {user, "secret1", "", "请您先阅读并同意用户协议"},
                {"", "secret1", "y", "用户名不能为空"},
                {user, "", "y", "密码不能为空"},
                {user, "secret2", "y", "用户名密码错误"},
        };
        for (String[] c : cases) {
            fillLogin(login, c[0], c[1], !c[2].isEmpty());
            login.findViewById(R.id.login).performClick();
            // The wrong-password toast appears only after the server replies, so each case waits
            // for its toast.
            AppRun.await(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // No case led on to another screen.
        assertEquals(null, AppRun.nextStarted());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String user = AppRun.newUser("forget");
        AppRun.serverUser(user, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Activity forget = AppRun.open(AppRun.nextStarted());
        type(forget, R.id.forget_user, user);
        type(forget, R.id.forget_mail, user + "@example.com");
        forget.findViewById(R.id.forget_get_code).performClick();
        // Pressing 确定 on the success dialog starts the reset screen.
        assertEquals("发送成功", dialogReply(true));

        Activity reset = AppRun.open(AppRun.nextStarted());
        assertTrue(reset instanceof ResetPwActivity);
        // mailedCode reads the code the server just wrote for this user.
        fillReset(reset, user, mailedCode(user), "secret2");
        reset.findViewById(R.id.updatePwBtn).performClick();
        assertEquals("修改成功", dialogReply(true));
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Logging in with the new password on the login screen proves the reset took effect.
        assertEquals(user, AppRun.signIn(user, "secret2").getUser());
    }

    @Test
    public void forgottenPasswordRefusesUnknownUserOrMailAndAWrongCode() throws Exception {
        String user = AppRun.newUser("forget");
        AppRun.serverUser(user, "secret1");
        ForgetPwActivity forget = Robolectric.buildActivity(ForgetPwActivity.class).setup().get();
        // An unknown user with a real mail, then a real user with a wrong mail.
        String[][] cases = {{AppRun.newUser("nobody"), user + "@example.com"}, {user, "other@example.com"}};
        for (String[] c : cases) {
            type(forget, R.id.forget_user, c[0]);
            type(forget, R.id.forget_mail, c[1]);
            forget.findViewById(R.id.forget_get_code).performClick();
            assertEquals("用户名或者邮箱不存在", dialogReply(false));
        }
        // The user field still holds the real user from the last case; only the mail is corrected.
        type(forget, R.id.forget_mail, user + "@example.com");
        forget.findViewById(R.id.forget_get_code).performClick();
        // Dismissing rather than pressing 确定 starts no reset screen, so one is built directly.
        assertEquals("发送成功", dialogReply(false));
        String code = mailedCode(user);
        ResetPwActivity reset = Robolectric.buildActivity(ResetPwActivity.class).setup().get();
        // Picks a six-digit code that cannot equal the mailed one.
        fillReset(reset, user, code.equals("000000") ? "000001" : "000000", "secret2");
        reset.findViewById(R.id.updatePwBtn).performClick();
        assertEquals("用户名或验证码不存在", dialogReply(false));
        // ret -1: the new password does not log in, so the old one stands.
        assertEquals(-1, AppRun.serverLogin(user, "secret2").getInt("ret"));
    }

    @Test
    public void leavingWhileTheCodeIsSentShowsNothing() {
        String user = AppRun.newUser("forget");
        AppRun.serverUser(user, "secret1");
        ForgetPwActivity forget = Robolectric.buildActivity(ForgetPwActivity.class).setup().get();
        type(forget, R.id.forget_user, user);
        type(forget, R.id.forget_mail, user + "@example.com");
        forget.findViewById(R.id.forget_get_code).performClick();
        // Leaves the screen while the code request is still in flight.
        forget.findViewById(R.id.result_nav_bak).performClick();
        // settle runs the late reply and fails if it meets an uncaught exception.
        AppRun.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void changePasswordFromMySettingsThenTheNewOneLogsIn() throws Exception {
        String user = AppRun.newUser("change");
        // signIn stores the account, so the main screen built next runs as this user.
        AppRun.signIn(user, "secret1");
        UpdatePWActivity update = openChangePassword();
        fillChange(update, "wrong1", "secret2");
        update.findViewById(R.id.updatePwBtn).performClick();
        // The wrong old password is refused with a toast and the screen stays open for the next
        // try.
        AppRun.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fillChange(update, "secret1", "secret2");
        update.findViewById(R.id.updatePwBtn).performClick();
        AppRun.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isFinishing());
        // The server refuses the old password once the change has gone through.
        assertEquals(-1, AppRun.serverLogin(user, "secret1").getInt("ret"));
        assertEquals(user, AppRun.signIn(user, "secret2").getUser());
    }

    @Test
    public void loginLinkOpensTheAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agree).performClick();
        Activity agreement = AppRun.open(AppRun.nextStarted());
        assertTrue(agreement instanceof AgreementActivity);
        agreement.findViewById(R.id.nav_bak).performClick();
        // The back button closes the agreement screen.
        assertTrue(agreement.isFinishing());
    }

    /** My, then its settings page, then 修改密码. */
    private static UpdatePWActivity openChangePassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // The option button appears only after the My tab has been shown, so the test waits for
        // it.
        AppRun.await(() -> main.findViewById(R.id.tab_my_option) != null);
        main.findViewById(R.id.tab_my_option).performClick();
        RecyclerView[] options = new RecyclerView[1];
        AppRun.await(() -> (options[0] = optionList(main.getWindow().getDecorView())) != null);
        // Scrolls so the row at position 3 is laid out; findViewsWithText finds only views that
        // are attached.
        options[0].scrollToPosition(3);
        ArrayList<View> found = new ArrayList<>();
        AppRun.await(() -> {
            // found keeps what earlier passes added, which is harmless since the wait stops at the
            // first match.
            options[0].findViewsWithText(found, "修改密码", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        // Climbs from the matching text to the list's direct child, the whole row, which
        // performClick acts on.
        while (row.getParent() != options[0]) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent[] next = new Intent[1];
        // Waits for UpdatePWActivity in particular, passing over any other screen started
        // meanwhile.
        AppRun.await(() -> (next[0] = AppRun.nextStarted()) != null
                && UpdatePWActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return (UpdatePWActivity) AppRun.open(next[0]);
    }

    /**
     * Depth-first search for the first RecyclerView backed by MyOptionAdapter; null when there is
     * none.
     */
    private static RecyclerView optionList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MyOptionAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = optionList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh register screen for each call; the mail follows from the user, with a fixed
     * 11-digit phone and a fixed code.
     */
    private static RegisterActivity fillRegister(String user, String password, String again) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_user, user);
        type(register, R.id.register_mail, user + "@example.com");
        type(register, R.id.register_psw, password);
        type(register, R.id.register_psw1, again);
        type(register, R.id.register_phone, "13800138000");
        type(register, R.id.register_yzm, "123456");
        return register;
    }

    /**
     * Sets the checkbox both ways, so an earlier case's tick never carries over.
     */
    private static void fillLogin(LoginActivity login, String user, String password, boolean agree) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(agree);
    }

    /**
     * The new and confirmation fields get the same password.
     */
    private static void fillReset(Activity reset, String user, String code, String password) {
        type(reset, R.id.reset_user, user);
        type(reset, R.id.reset_code, code);
        type(reset, R.id.new_pass_word, password);
        type(reset, R.id.confirm_pass_word, password);
    }

    private static void fillChange(Activity update, String old, String password) {
        type(update, R.id.old_pass_word, old);
        type(update, R.id.new_pass_word, password);
        type(update, R.id.confirm_pass_word, password);
    }

    /**
     * setText fills the field directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the screen's answer dialog, returns its message and closes it (pressing 确定 when asked). */
    private static String dialogReply(boolean ok) {
        // The latest dialog may be the progress dialog shown during a request, or one not yet
        // showing; both are passed over until the answer dialog is up.
        AlertDialog[] shown = new AlertDialog[1];
        AppRun.await(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && !(shown[0] instanceof ProgressDialog) && shown[0].isShowing());
        String message = shadowOf(shown[0]).getMessage().toString();
        if (ok) {
            shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            shown[0].dismiss();
        }
        // Waiting until it closes keeps a later call from reading this same dialog again, since
        // only a showing dialog is accepted.
        AppRun.await(() -> !shown[0].isShowing());
        return message;
    }

    /** The last code the server mailed to this user (the mail file: one line per message). */
    private static String mailedCode(String user) throws Exception {
        // Each line is one mailed message, so the last matching line holds the newest code.
        List<String> lines = Files.readAllLines(Paths.get("target/mail.txt"), StandardCharsets.UTF_8);
        String code = null;
        for (String line : lines) {
            // The spaces around the user name stop one name from matching a longer name that
            // begins with it.
            if (line.contains(" user=" + user + " ") && line.contains("subject=找回密码")) {
                // Takes everything after "code=", five characters long, with surrounding spaces
                // trimmed.
                code = line.substring(line.indexOf("code=") + 5).trim();
            }
        }
        assertNotNull(code);
        return code;
    }


}
