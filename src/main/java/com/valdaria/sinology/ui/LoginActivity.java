/*
 * Signs users in to the app with a username and password, or starts a WeChat authorization
 * request. A login click goes ahead only when the agreement checkbox is ticked. login() validates
 * the input, hashes the password, frames a JSON body and hands it to LoginInterface on a worker
 * thread. The Message that comes back is posted to login_handler, which closes the progress dialog
 * and acts on the serviceCode in the message data. An isShowToast extra, read in onCreate and
 * onNewIntent, makes onStart show a one-time notice that the account must sign in again.
 */
package com.valdaria.sinology.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.LoginInterface;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.common.WebChatUtil;
import com.valdaria.sinology.model.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

import util.Utils;

public class LoginActivity extends BaseActivity {
    Button login;
    GradientDrawable gradientDrawable;
    EditText userName;
    EditText password;
    TextView register;
    View.OnClickListener mRegisterListener;
    TextView forgetPw;
    private Handler login_handler;
    private Platform platform;
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is called first so later getIntent calls, including the one on the next line,
        // see the new intent rather than the one that started the activity.
        setIntent(intent);
        getIntentData(getIntent());
    }

    /**
     * 从意图对象中取出数据
     *
     * @param intent
     */
    private void getIntentData(Intent intent) {
        // A missing extra yields false, so the notice in onStart appears only when a caller passes
        // true.
        isShowToast = intent.getBooleanExtra("isShowToast", false);
    }

    boolean isShowToast = false;

    private CheckBox checkBox; //是否同意用户协议
    private TextView tvAgree; //用户协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The handler must exist before login() can start its worker thread, which posts its
        // result to it.
        initHandler();
        getIntentData(getIntent());
        login = (Button) findViewById(R.id.login);

        checkBox = (CheckBox) findViewById(R.id.ck_agree);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each tick or untick is saved at once, so the stored agreement flag follows the
                // checkbox's last change.
                SPUtil.setAgreeUserProfile(LoginActivity.this,isChecked);
            }
        });

        tvAgree = (TextView) findViewById(R.id.tv_agree);
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,AgreementActivity.class);
                startActivity(intent);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Login is refused until the user has agreed to the terms; a toast explains why
                // and no request is built.
                if (!checkBox.isChecked()){
                    Toast.makeText(LoginActivity.this, "请您先阅读并同意用户协议", Toast.LENGTH_SHORT).show();

                    return;
                }
                login();
            }
        });
        userName = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        register = (TextView) findViewById(R.id.regist_info);
        mRegisterListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        };
        register.setOnClickListener(mRegisterListener);
        // The same listener serves both the register text link and the separate register view, so
        // both open RegisterActivity.
        findViewById(R.id.regist).setOnClickListener(mRegisterListener);

        forgetPw = (TextView) findViewById(R.id.forget_password);
        forgetPw.setOnClickListener(mforgetPwListener);

        webChatLoginBtn = (ImageView) findViewById(R.id.webChatLoginBtn);
        webChatLoginBtn.setOnClickListener(mWebChatLoginListener);
    }

    private void initHandler() {
        // Built with a Callback while onCreate runs on the UI thread, so messages posted from the
        // login worker thread are handled on that thread and may show toasts and dialogs.
        login_handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                // A message without serviceCode falls back to -1, which matches no branch below;
                // in that case only the progress dialog is closed.
                int serviceCode = data.getInt("serviceCode", -1);
                try {
                    // Any exception from closing the dialog is swallowed so the result is still
                    // dispatched.
                    ProgressUtil.closeProgress();
                } catch (Exception e) {
                }

                if (serviceCode == LoginInterface.LOGIN_SERVICE_OK) {
                    // On success a fresh progress dialog covers the hand-off to the main screen,
                    // and finish() removes the login form from the back stack.
                    ProgressUtil.showProgress(LoginActivity.this, "古诗词诵读", "正在登录,请耐心等待....");
                    new LoginInterface(LoginActivity.this).loginSucessToMain(data);
                    finish();
                } else if (serviceCode == LoginInterface.LOGIN_USER_IS_WRONG) {

                    Toast.makeText(getApplicationContext(), "用户名密码错误", Toast.LENGTH_SHORT).show();

                } else if (serviceCode == LoginInterface.LOGIN_ERROR_NO) {

                    Toast.makeText(getApplicationContext(), "网络错误或者业务错误", Toast.LENGTH_SHORT).show();

                }

                return true;
            }
        });
    }

    //微信开放平台接口
    private IWXAPI api;

    //微信注册
    public void regToWx() {
        GscsdApplication application = (GscsdApplication) getApplication();
        // The API object is the shared static instance held by GscsdApplication, and it is
        // registered with the app id before each authorization request.
        api = GscsdApplication.iwxapi;
        //      第三方向微信终端注册id
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private ImageView webChatLoginBtn;

    private View.OnClickListener mWebChatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!WebChatUtil.isWeixinAvilible(getApplicationContext())) {
                final Toast toast = Toast.makeText(getApplicationContext(), "您没有安装微信客户端,请自行下载!",
                        Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            getWechatCode();//拿到客户端微信的code值
        }
    };

    public void getWechatCode() {
        regToWx();

        // Requests an authorization code with user-info scope; the state string lets the response
        // be matched to this request.
        final SendAuth.Req req = new SendAuth.Req();

        req.scope = "snsapi_userinfo";

        req.state = "webChat_get_code";

        // The dialog is shown before sendReq hands control to the WeChat client.
        ProgressUtil.showProgress(LoginActivity.this, "古诗词诵读", "正在微信登录,请稍等....");
        api.sendReq(req);
    }

    private View.OnClickListener mforgetPwListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, ForgetPwActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "是否能执行toast的方法之前" + isShowToast);
        // The flag is cleared after the toast, so the notice appears once per intent that set it
        // rather than on every return to the foreground.
        if (isShowToast) {
            Log.i("onStart", "是否能执行toast的方法");
            Toast.makeText(LoginActivity.this, "此账号已经登录,请重新登录", Toast.LENGTH_LONG).show();
            isShowToast = false;
        }
    }


    private void login() {
        // Checks run in order: connectivity, then empty username, then empty password; the first
        // failure shows a toast and returns without starting a request.
        if (!Utils.isNetConnection(this)) {
            showShortToast(this, "网络连接失败，请检查网络...");
            return;
        }
        final String user = userName.getText().toString();
        String pwd = password.getText().toString();
        if (user.isEmpty()) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is replaced by its MD5 digest from OKUtil before it goes into the JSON
        // body.
        pwd = OKUtil.md5String(pwd);
        try {

            JSONObject root = new JSONObject();
            root.put("user", user);
            root.put("passwd", pwd);
            // The request is framed as one zero byte, the JSON bytes, then a closing zero byte: a
            // 20-byte JSON body gives a 22-byte buffer, with the JSON at indexes 1 to 20. getBytes
            // uses the platform default charset.
            final byte[] data = root.toString().getBytes();
            final byte[] buff = new byte[data.length + 2];
            System.arraycopy(data, 0, buff, 1, data.length);
            buff[data.length + 1] = 0;
            // The network call runs off the UI thread; LoginInterface.login returns a Message that
            // is forwarded to login_handler.
            new Thread() {
                @Override
                public void run() {
                    LoginInterface loginInterface = new LoginInterface(LoginActivity.this);
                    Message msg = loginInterface.login(buff, user);
                    login_handler.sendMessage(msg);
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog stays up until login_handler receives the worker's message and closes it.
        ProgressUtil.showProgress(LoginActivity.this, "古诗词诵读", "正在登录,请耐心等待....");
    }
}
