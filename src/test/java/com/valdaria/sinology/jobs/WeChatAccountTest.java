/*
 * Drives WeChat sign-in end to end under Robolectric. weChatLogin fakes an installed WeChat,
 * clicks the login button, hands WXEntryActivity a successful SendAuth reply and returns the first
 * screen it starts. Each test then opens that intent with AppRun.open, fills fields with type or
 * fillRegister and clicks. assertSignedIn waits for MainActivity and then reads the stored current
 * account through DataOperator. The asserts pin down how the server maps a code: code c becomes
 * openid "wx_c" with nickname "微信用户c". AppRun.serverUser supplies existing users, and values from
 * AppRun.newUser serve as both user names and auth codes.
 */
package com.valdaria.sinology.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valdaria.sinology.AppRun;
import com.valdaria.sinology.R;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.ui.LoginRelateActivity;
import com.valdaria.sinology.ui.MainActivity;
import com.valdaria.sinology.ui.RegisterRelateActivity;
import com.valdaria.sinology.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.DataOperator;

/** WeChat login (the OpenSDK's callback driven with an auth code) and linking a WeChat user to an account. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAccountTest {

    @Test
    public void newWeChatUserLinksAnAccountOnTheLinkScreen() throws Exception {
        String user = AppRun.newUser("wx");
        AppRun.serverUser(user, "secret1");
        String code = AppRun.newUser("c");
        // Nothing is linked to this code yet, so the callback starts LoginRelateActivity rather
        // than MainActivity.
        Intent next = weChatLogin(code);
        assertEquals(LoginRelateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wx_" + code, next.getStringExtra("openid"));
        Activity relate = AppRun.open(next);
        assertEquals("微信用户" + code, ((TextView) relate.findViewById(R.id.web_nick_name)).getText().toString());
        type(relate, R.id.username, user);
        type(relate, R.id.password, "secret1");
        relate.findViewById(R.id.relate).performClick();
        assertSignedIn(user);
    }

    @Test
    public void linkedWeChatUserLogsInWithState2() throws Exception {
        String user = AppRun.newUser("wx");
        AppRun.serverUser(user, "secret1");
        String code = AppRun.newUser("c");
        NetUtil net = new NetUtil();
        // Links the identity through NetUtil instead of the screens. It sends a login with the
        // code first, then a register call of type 1 carrying the existing user and the MD5 of its
        // password, each body wrapped by AppRun.frame.
        net.webChatLogin(AppRun.frame("{\"code\":\"" + code + "\"}"));
        net.webChatRegister(AppRun.frame(new JSONObject().put("openid", "wx_" + code).put("user", user)
                .put("passwd", OKUtil.md5String("secret1")).put("type", 1).toString()));
        net.close();
        // With the link in place, the same code goes straight to MainActivity and skips the link
        // screen.
        assertEquals(MainActivity.class.getName(), weChatLogin(code).getComponent().getClassName());
        assertAccount(user);
    }

    @Test
    public void newWeChatUserCreatesALinkedAccount() {
        String code = AppRun.newUser("c");
        Activity relate = AppRun.open(weChatLogin(code));
        // The link screen's register button starts a screen that carries the same openid extra on.
        relate.findViewById(R.id.register).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals("wx_" + code, next.getStringExtra("openid"));
        String user = AppRun.newUser("wx");
        fillRegister(AppRun.open(next), user).findViewById(R.id.register).performClick();
        // The new account takes the WeChat nickname, not anything typed on the form.
        assertEquals("微信用户" + code, assertSignedIn(user).getNickname());
    }

    @Test
    public void weChatRefusals() throws Exception {
        // Robolectric resets the package manager between tests, so no WeChat package is installed
        // here and the button only shows the toast.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.webChatLoginBtn).performClick();
        assertEquals("您没有安装微信客户端,请自行下载!", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());

        String user = AppRun.newUser("wx");
        AppRun.serverUser(user, "secret1");
        // Opens the link screen directly with an openid extra, bypassing the WeChat callback.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LoginRelateActivity.class)
                .putExtra("openid", "wx_" + AppRun.newUser("c"));
        Activity relate = AppRun.open(link);
        type(relate, R.id.username, user);
        // A wrong password for an existing user. await polls because the toast only follows the
        // server's answer.
        type(relate, R.id.password, "secret2");
        relate.findViewById(R.id.relate).performClick();
        AppRun.await(() -> "用户名密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Copying the link intent and changing only its class keeps the openid extra for the
        // register screen.
        Activity register = AppRun.open(new Intent(link).setClass(RuntimeEnvironment.getApplication(), RegisterRelateActivity.class));
        // Registering a name that already exists must be refused with a toast and start no screen.
        fillRegister(register, user).findViewById(R.id.register).performClick();
        AppRun.await(() -> "用户名存在,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void aFinishedShareClosesTheAnswerScreen() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // This is a share response, not an auth response: with ERR_OK the entry activity just
        // finishes and starts nothing.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertNull(AppRun.nextStarted());
    }

    /** The WeChat button with WeChat on the device, then WeChat's answer to WXEntryActivity; returns the screen it opens. */
    private static Intent weChatLogin(String code) {
        // Registers a package named com.tencent.mm with the shadow package manager before the
        // click. Without it, as weChatRefusals shows, the button only toasts.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.signatures = new Signature[]{new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.webChatLoginBtn).performClick();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Builds by hand the successful auth reply WeChat would deliver, with the given code and a
        // fixed state, and passes it to onResp.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "webChat_get_code";
        entry.onResp(resp);
        // A one-element array lets the lambda keep the intent it polled, since captured locals
        // must be effectively final. await repeats until nextStarted returns something.
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = AppRun.nextStarted()) != null);
        return next[0];
    }

    /** Waits for the main screen and returns the stored account: this user, signed in through WeChat (state 2). */
    private static SinologyAccount assertSignedIn(String user) {
        Intent[] next = new Intent[1];
        // Keeps polling until a started intent names MainActivity, so an intent for another screen
        // does not end the wait.
        AppRun.await(() -> (next[0] = AppRun.nextStarted()) != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return assertAccount(user);
    }

    private static SinologyAccount assertAccount(String user) {
        // If no account is current, getCurrentAccount gives null and the next line fails with a
        // NullPointerException rather than an assertion message.
        SinologyAccount account = DataOperator.getCurrentAccount(RuntimeEnvironment.getApplication());
        assertEquals(user, account.getUser());
        assertEquals(2, account.getState());
        return account;
    }

    /**
     * Fills all four fields with the same password twice and an e-mail built from the user name,
     * then returns the activity so a click can be chained.
     */
    private static Activity fillRegister(Activity register, String user) {
        type(register, R.id.register_user, user);
        type(register, R.id.register_mail, user + "@example.com");
        type(register, R.id.register_psw, "secret1");
        type(register, R.id.register_psw1, "secret1");
        return register;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
