/*
 * Registration screen: onCreate binds the views, and the register button runs regist, which checks
 * each field in turn and stops at the first failure with a toast. When every check passes, regist
 * MD5-hashes the password and passes user, hash and email to registToServer. registToServer packs
 * them as framed JSON bytes, shows a progress dialog and sends them from a worker thread through
 * NetUtil.regist. The worker's ret and info return through a Bundle to the handler, which closes
 * the progress dialog and shows the outcome; confirming a success finishes this screen and opens
 * LoginActivity.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.ProgressUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import util.ValidateModel;

public class RegisterActivity extends BaseActivity {

    @BindView(R.id.register_user)
    EditText edtUser;
    @BindView(R.id.register_psw)
    EditText password;
    @BindView(R.id.register_psw1)
    EditText password1;
    @BindView(R.id.register_mail)//编辑邮箱
    EditText mail;
    @BindView(R.id.register)//注册按钮
            Button register;
    @BindView(R.id.register_login)//已有用户点击跳转登录
            TextView login;
    @BindView(R.id.eye)//密码显示隐藏
            ImageView eyeImg;
    @BindDrawable(R.drawable.xianmi_zhuce)
    Drawable eyeOpen;
    @BindDrawable(R.drawable.yinmi_zhuce)
    Drawable eyeClose;
    /**
     * Remembers whether both password fields are shown as plain text; it starts false and flips on
     * each eye tap, choosing the next input type and icon.
     */
    private boolean isShowPwd;
    @BindView(R.id.register_phone)
    EditText edtPhone;
    @BindView(R.id.register_yzm)
    EditText edtYanzhengma;
    @BindView(R.id.register_send)
    Button btnSend;

    GradientDrawable gradientDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run before the listeners below, because it fills every annotated field, including
        // btnSend, register, login and eyeImg.
        ButterKnife.bind(this);
        //获取验证码
        btnSend.setClickable(true);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edtPhone.getText().toString();
                // The length test uses the trimmed text but isStrAllNum gets the raw text, so "
                // 13800138000" passes the length test, then fails on the leading space and shows
                // the toast.
                if(str.trim().length()==11){
                    if(isStrAllNum(str)){
                        // Locks the button and relabels it; this listener does nothing else, and
                        // nothing shown makes the button clickable again.
                        btnSend.setClickable(false);
                        btnSend.setText("验证码已发送");
                    }
                    else {
                        Toast.makeText(RegisterActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else {
                    Toast.makeText(RegisterActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        //注册按钮监听
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
        //跳转登录按钮监听
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        //密码显示隐藏按钮监听
        eyeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowPwd){
                    isShowPwd = false;
                    // Setting the input type replaces the whole value, so the password variation
                    // must be combined with TYPE_CLASS_TEXT to mask the text again.
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    password1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    eyeImg.setImageDrawable(eyeClose);
                }else {
                    isShowPwd = true;
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    password1.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeImg.setImageDrawable(eyeOpen);
                }
            }
        });
    }
    /**
     * Returns false at the first character outside 0-9, so "1380013800a" fails at index 10; an
     * empty string skips the loop and returns true, which is why callers check the length first.
     */
    private boolean isStrAllNum(String strNum) {
        String strDigits = "0123456789";
        for (int i=0;i<strNum.length();i++)
        {
            if (strDigits.contains(String.valueOf(strNum.charAt(i))))
            {
                continue;
            }
            else
            {
                return false;
            }
        }
        return true;
    }
    //跳转登录方法
    void login(){
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
    }
    /**
     * 进行注册操作
     */
    private void regist() {
        String user = edtUser.getText().toString().trim();
        String pwd = password.getText().toString().trim();
        String pwd_rep = password1.getText().toString().trim();
        String mailS = mail.getText().toString().trim();
        // The checks run in a fixed order and the first failing one shows its toast and returns,
        // so the user sees only one error per tap.
        if (user.isEmpty()) {
            Toast.makeText(RegisterActivity.this, "帐户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ValidateModel.isuName(user)) {
            Toast.makeText(RegisterActivity.this, this.getResources().getString(R.string.vali_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mailS.isEmpty()) {
            Toast.makeText(RegisterActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isEmail(mailS)) {
            Toast.makeText(RegisterActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd.isEmpty()) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ValidateModel.isPWD(pwd)) {
            Toast.makeText(RegisterActivity.this, this.getResources().getString(R.string.vali_pwd), Toast.LENGTH_SHORT).show();
            return;
        }
        if (pwd_rep.isEmpty()) {
            Toast.makeText(RegisterActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(pwd_rep)) {
            Toast.makeText(RegisterActivity.this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The alphanumeric rule is checked only after the password checks, so an invalid name that
        // passes ValidateModel.isuName is reported last.
        if(!user.matches("^[a-z0-9A-Z]+$")){
            Toast.makeText(RegisterActivity.this,"帐号名只能包含字母或数字！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only this hash is sent to the server; pwd is used only for the checks above.
        String md5_pwd = OKUtil.md5String(pwd);

        String strPhone = edtPhone.getText().toString().trim();
        // Phone and code are checked on the trimmed text; they must pass here, but registToServer
        // receives only user, hashed password and email.
        if(strPhone.length()!=11){
            Toast.makeText(RegisterActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!isStrAllNum(strPhone)){
            Toast.makeText(RegisterActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        String strYanzhengma = edtYanzhengma.getText().toString().trim();
        if(strYanzhengma.length()!=6){
            Toast.makeText(RegisterActivity.this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!isStrAllNum(strYanzhengma)){
            Toast.makeText(RegisterActivity.this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns at once; the outcome arrives later through handler.
        registToServer(user, md5_pwd, mailS);
    }
    /**
     * A Handler built with no arguments uses the looper of the thread that creates it; this field
     * is set while the activity is built on the main thread, so handleMessage runs there and may
     * touch the UI.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle =msg.getData();
            //取出Bundle中的数据
            final int ret = bundle.getInt("ret");
            String info = bundle.getString("info");
            // registToServer never puts a "token" entry, so token reads null here and is only
            // logged.
            String token = bundle.getString("token");
            Log.i("mylog", "请求结果为-->" + ret + ":" + info + ":" + token);
            ProgressUtil.closeProgress();//关闭进度条
            // ret 0 means success and -2 means the name is taken; any other value, including the
            // worker's default -1, counts as failure.
            String result = null;
            //根据值判断消息
            if(ret == 0){
                result = "注册成功";
            }else if(ret == -2){
                result = "用户名已存在，请输入其他用户名";
            }else{
                result = "注册失败";
            }
            //弹窗提示
            new AlertDialog.Builder(RegisterActivity.this)
                    .setTitle("用户注册")
                    .setMessage(result)
                    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //注册成功则结束本Activity并跳转登录
                            if(ret == 0){
                                // Runs only on success; any other result just closes the dialog
                                // and leaves the form open for another try.
                                finish();
                                login();
                            }
                        }
                    })
                    .show();
        }

    };

    /**
     * 注册在服务器上/数据库中注册用户
     * @param user
     * @param pwd_md5
     * @param mail
     */
    private void registToServer(String user, String pwd_md5, String mail){

        try {
            //将数据转换为JSON
            JSONObject localJObject = new JSONObject();
            localJObject.put("user", user);
            localJObject.put("passwd", pwd_md5);
            localJObject.put("email", mail);
            // The JSON text becomes bytes in the platform default charset.
            byte[] sData = localJObject.toString().getBytes();
            //添加信息头
            byte[] buff = new byte[sData.length + 2];
            // The buffer is two bytes longer than the JSON, and a new byte array starts
            // zero-filled, so index 0 stays 0, the JSON fills 1..n and the last byte is 0; for 40
            // bytes of JSON the buffer is 42 bytes with data at 1..40.
            System.arraycopy(sData, 0, buff, 1, sData.length);
            buff[buff.length-1] = 0x00;
            //打开进度条
            ProgressUtil.showProgress(this, "古诗词诵读", "正在注册,请耐心等待....");
            //网络请求--子线程
            new Thread(){
                // Runs off the main thread so the blocking network call cannot freeze the UI; buff
                // can be used here because it is never reassigned.
                public void run() {
                    NetUtil netUtil = new NetUtil(RegisterActivity.this);
                    //发送注册请求
                    byte[] response = netUtil.regist(buff);
                    // These defaults are sent when response is null; if parsing fails, ret stays
                    // -1 unless getInt had already succeeded before the exception.
                    int ret = -1;
                    //默认是显示注册失败的信息
                    String info = "regist fail";
                    //判断结果--
                    if (response != null) {
                        String responseString = null;
                        try {
                            responseString = new String(response);
                            //装换为JSON
                            JSONObject jsonObject = new JSONObject(responseString);
                            //获取返回信息
                            ret = jsonObject.getInt("ret");
                            info = jsonObject.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            netUtil.close();//关闭网络链接
                        }
                    }
                    // Also closes the connection when response is null, a path the finally above
                    // does not reach.
                    netUtil.close();//关闭网络链接
                    //将取到的信息装入消息
                    Message message = new Message();
                    // Only ret and info are stored, and the handler reads them by these keys.
                    Bundle bundle = new Bundle();
                    bundle.putInt("ret", ret);//存入ret
                    bundle.putString("info", info);//存入提示信息
                    message.setData(bundle);
                    //分配发送消息到handler
                    handler.sendMessage(message);
                };
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 正则表达式判断邮箱是否有效
     * @param email
     * @return
     */
    public boolean isEmail(String email){
        // Null and empty addresses return false before the pattern is compiled.
        if (null==email || "".equals(email)) return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");//复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
