/*
 * Asks the server to send a password-recovery mail for a user name and address, then offers the
 * reset screen. The button handler validates both fields on the UI thread, packs them into JSON
 * framed by zero bytes, and passes the bytes to a background thread that calls
 * NetUtil.findPassWord. That thread reads ret and msg from the reply and posts them in a Message
 * to the handler field, which shows the result dialog on the main thread. When the reply is
 * missing or is not valid JSON, ret stays -1 and the dialog reports failure.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwActivity extends BaseActivity {
    private EditText userEditText;
    private EditText mailEditText;
    private Button getCodeBtn;
    private ImageView backView;
    GradientDrawable gradientDrawable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);

        userEditText = (EditText) findViewById(R.id.forget_user);
        mailEditText = (EditText) findViewById(R.id.forget_mail);
        getCodeBtn = (Button) findViewById(R.id.forget_get_code);
        backView = findViewById(R.id.result_nav_bak);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither field is trimmed, so a stray leading or trailing space fails the checks
                // below.
                final String user = userEditText.getText().toString();
                final String mail = mailEditText.getText().toString();
                if(user.isEmpty()){
                    new AlertDialog.Builder(ForgetPwActivity.this).setMessage("用户名不能为空").setPositiveButton("确定", null).show();
                    return;
                }
                // Only ASCII letters and digits are allowed, over the whole string: abc123 passes,
                // abc_1 fails.
                if(!user.matches("^[a-z0-9A-Z]+$")){
                    new AlertDialog.Builder(ForgetPwActivity.this).setMessage("用户名只能包含字母或数字！").setPositiveButton("确定", null).show();
                    return;
                }
                if(mail.isEmpty()){
                    new AlertDialog.Builder(ForgetPwActivity.this).setMessage("邮箱不能为空").setPositiveButton("确定", null).show();
                    return;
                }
                // Runs only after the empty check above, so isEmail sees a non-empty string here.
                if(!isEmail(mail)){
                    new AlertDialog.Builder(ForgetPwActivity.this).setMessage("邮箱格式不正确").setPositiveButton("确定", null).show();
                    return;
                }
                // The server reads the user name under key u and the address under key email.
                JSONObject jsonInfo = new JSONObject();
                try{
                    jsonInfo.put("u", user);
                    jsonInfo.put("email", mail);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                final byte[] result = jsonInfo.toString().getBytes();
                // payload is framed by a leading and a trailing zero byte
                final byte[] buff = new byte[result.length + 2];
                // For a 20-byte JSON string the buffer is 22 bytes: the payload fills indexes 1 to
                // 20, and indexes 0 and 21 keep their zero initial value.
                System.arraycopy(result, 0, buff, 1, result.length);
                buff[1 + result.length] = 0;
                // The request runs off the UI thread; its result reaches the screen only through
                // the handler.
                Thread t = new Thread(){
                    @Override
                    public void run(){
                        NetUtil net = new NetUtil(ForgetPwActivity.this);
                        // These defaults remain when there is no reply or the JSON fails to parse.
                        // If ret parses but msg is missing, ret keeps the parsed value and info
                        // keeps the default.
                        int ret = -1;
                        String info = "regist fail";
                        byte[] response = net.findPassWord(buff);
                        if (response != null) {
                            String responseString = new String(response);
                            JSONObject responseJson = null;
                            try {
                                responseJson = new JSONObject(responseString);
                                ret = responseJson.getInt("ret");
                                info = responseJson.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally{
                                net.close();
                            }

                        }
                        net.close();
                        // The result travels as ret and info in the message's data bundle, the
                        // same keys handleMessage reads.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putInt("ret", ret);
                        data.putString("info", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                };
                t.start();
            }
        });
    }

    /**
     * Maps ret to a message: 0 is sent, -2 is unknown user or mail, and anything else is failure.
     * Only on success does the OK button open ResetPwActivity. Nothing is shown once the user has
     * left the screen.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) return;
            int ret;
            String info;
            Bundle data = msg.getData();
            ret = data.getInt("ret");
            info = data.getString("info");
            String responseInfo = "";
            final boolean success;
            if(ret == 0){
                success = true;
                responseInfo = "发送成功";
            }
            else{
                success = false;
                if(ret == -2) {
                    responseInfo = "用户名或者邮箱不存在";
                }else{
                    responseInfo = "修改失败";
                }
            }
            // The dialog's success flag is final, so the OK button's click handler acts on this
            // reply's outcome.
            new AlertDialog. Builder(ForgetPwActivity.this)
                    .setTitle("忘记密码")
                    .setMessage(responseInfo)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(success){
                                Intent intent = new Intent();
                                intent.setClass(ForgetPwActivity.this, ResetPwActivity.class);
                                startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
    };
    /**
     * Requires a full-string match: word characters optionally joined by -, + or . before the @,
     * then a host with at least one dot. A value with no dot after the @ fails.
     */
    public boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        if (strEmail == null || "".equals(strEmail))
            return false;
        else {
            // The pattern is compiled again on every call.
            Pattern p = Pattern.compile(strPattern);
            Matcher m = p.matcher(strEmail);
            return m.matches();
        }
    }
}
