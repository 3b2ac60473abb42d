/*
 * Second registration screen: it reuses activity_register, finds its views by hand and hides the
 * existing-user login row. It registers an account linked to the openid read from the starting
 * intent, which onNewIntent refreshes. regist runs the same checks as the other form but reports
 * each failure in an AlertDialog. It then sends openid, user, hashed password, email and type from
 * a worker thread through LoginInterface.relate. The Message returned there goes straight to
 * handler, which closes the progress dialog and acts on its serviceCode.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.LoginInterface;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.ProgressUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import util.ValidateModel;

//<----注册页面
public class RegisterRelateActivity extends BaseActivity {
    private EditText user;
    private EditText password;
    private EditText password1;
    private EditText mail;
    /**
     * Set only by getIntentData, from onCreate and onNewIntent; it is null when the intent has no
     * "openid" extra.
     */
    private String openid;
    private Button register;
    private LinearLayout logintextLiner;
    /**
     * Always 0 in this class; it is sent in the JSON and passed to relate.
     */
    private int type = 0;

    GradientDrawable gradientDrawable;
    //上一界面跳转传入参数接受openid
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent first makes getIntent return the new one, so the openid read
        // next is the latest.
        this.setIntent(intent);
        getIntentData(getIntent());
    }
    private void getIntentData(Intent intent){
        openid = intent.getStringExtra("openid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        user = (EditText) findViewById(R.id.register_user);
        password = (EditText) findViewById(R.id.register_psw);
        password1 = (EditText) findViewById(R.id.register_psw1);
        getIntentData(getIntent());
        logintextLiner = (LinearLayout)findViewById(R.id.loginTextId);
        // Hidden because this form continues a started sign-in, not a new account from scratch.
        logintextLiner.setVisibility(View.GONE);   //隐藏已有用户登陆
        mail = (EditText) findViewById(R.id.register_mail);
        register = (Button) findViewById(R.id.register);
        //注册完成按钮
        register.setOnClickListener(new View.OnClickListener() {
            //点击注册提交数据
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    };

    private void regist() {
        // Unlike the other form, the text is not trimmed, so a name with a trailing space fails
        // the alphanumeric check if it gets that far.
        String user1 = user.getText().toString();
        String pwd = password.getText().toString();
        String pwd_rep = password1.getText().toString();
        String mailS = mail.getText().toString();
        if (user1.isEmpty()) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("帐户名不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (!ValidateModel.isuName(user1)) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage(this.getResources().getString(R.string.vali_name))
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (mailS.isEmpty()) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("邮箱不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (!isEmail(mailS)) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("邮箱格式不正确")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (pwd.isEmpty()) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("密码不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (!ValidateModel.isPWD(pwd)) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage(this.getResources().getString(R.string.vali_pwd))
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (pwd_rep.isEmpty()) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("确认密码不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (!pwd.equals(pwd_rep)) {
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("两次输入密码不一致！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if(!user1.matches("^[a-z0-9A-Z]+$")){
            new AlertDialog.Builder(RegisterRelateActivity.this)
                    .setMessage("帐号名只能包含字母或数字！")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        String md5_pwd = OKUtil.md5String(pwd);
        try {
            //将数据转换为JSON
            JSONObject localJObject = new JSONObject();
            // Android's JSONObject.put drops the key when the value is null, so without an openid
            // extra the request has no "openid" entry.
            localJObject.put("openid", openid);
            localJObject.put("user", user1);
            localJObject.put("passwd", md5_pwd);
            localJObject.put("email", mailS);
            localJObject.put("type", type);
            byte[] sData = localJObject.toString().getBytes();
            //添加信息头
            byte[] buff = new byte[sData.length + 2];
            System.arraycopy(sData, 0, buff, 1, sData.length);
            buff[buff.length-1] = 0x00;
            //打开进度条
            ProgressUtil.showProgress(this, "古诗词诵读", "正在注册,请耐心等待....");
            //网络请求--子线程
            new Thread(){
                public void run() {
                    LoginInterface loginInter = new LoginInterface(RegisterRelateActivity.this);
                    // relate blocks on the network and builds the whole reply Message, so this
                    // thread only forwards it.
                    Message msg = loginInter.relate(buff,type);
                    handler.sendMessage(msg);
                };
            }.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle =msg.getData();

            //取出Bundle中的数据
            int serviceCode = bundle.getInt("serviceCode",-1);
            Log.w("**********login_handler","返回的结果serviceCode=="+serviceCode);

            ProgressUtil.closeProgress();//关闭进度条
            if(serviceCode == LoginInterface.LOGIN_SERVICE_OK){
                // A new LoginInterface tied to this activity gets the whole reply bundle and
                // carries on with the signed-in flow.
                LoginInterface loginInterface = new LoginInterface(RegisterRelateActivity.this);

                loginInterface.loginSucessToMain(bundle);
            }else if(serviceCode == LoginInterface.REGISTER_USER_EXIST){
                Toast.makeText(getApplicationContext(),"用户名存在,请重新输入",Toast.LENGTH_SHORT).show();
            }else if(serviceCode == LoginInterface.LOGIN_ERROR_NO){
                Toast.makeText(getApplicationContext(),"网络错误或者业务错误",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 正则表达式判断邮箱是否有效
     * @param email
     * @return
     */
    public boolean isEmail(String email){
        // Same check as the other form: null or empty is rejected, and the whole string must match
        // the pattern.
        if (null==email || "".equals(email)) return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
