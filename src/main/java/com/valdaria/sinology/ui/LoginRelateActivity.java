/*
 * Links a WeChat identity, passed in as openid and nickname extras, to an app account, or sends
 * the user off to register a new one. The nickname is shown on screen. The register button
 * forwards the openid to RegisterRelateActivity and closes this screen. The relate button
 * validates the typed username and password, hashes the password and frames a JSON request
 * carrying the openid and a type of 1. A worker thread calls LoginInterface.relate and posts the
 * returned Message to relate_handler, which closes the progress dialog and acts on serviceCode.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.LoginInterface;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.common.ProgressUtil;

import org.json.JSONException;
import org.json.JSONObject;

import util.ValidateModel;

public class LoginRelateActivity extends BaseActivity {
    private String openId;
    private String nickname;
    private TextView nickNameTv;
    private Button registerBtn;
    private Button relatBtn;
    private EditText userET;
    private EditText pwdET;
    /**
     * Starts at 0 and is set to 1 by relate() before it is written into the request and passed to
     * LoginInterface.relate.
     */
    private int type=0;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it runs on that thread's looper and can show toasts for results posted by the
     * worker thread.
     */
    private Handler relate_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data=msg.getData();
            // -1 is used when the message carries no serviceCode; it matches no branch, so only
            // the dialog is closed.
            int serviceCode=data.getInt("serviceCode",-1);
            try {
                ProgressUtil.closeProgress();
            }catch (Exception e){}
            if(serviceCode==LoginInterface.LOGIN_SERVICE_OK){
                // Unlike LoginActivity, this path hands off to the main screen without finishing
                // this activity.
                new LoginInterface(LoginRelateActivity.this).loginSucessToMain(data);
            }else if(serviceCode==LoginInterface.LOGIN_USER_IS_WRONG){
                Toast.makeText(getApplicationContext(),"用户名密码错误",Toast.LENGTH_SHORT).show();
            }else if(serviceCode==LoginInterface.LOGIN_ERROR_NO){
                Toast.makeText(getApplicationContext(),"网络错误或者业务错误",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent first keeps getIntent consistent with the newest openid and
        // nickname.
        setIntent(intent);
        getIntentData(getIntent());
    }

    /**
     * 从意图对象中取出数据
     *
     * @param intent
     */
    private void getIntentData(Intent intent) {
            // Either extra is null when the caller did not supply it.
            openId=intent.getStringExtra("openid");
        nickname=intent.getStringExtra("nickname");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_relate);
        getIntentData(getIntent());
        registerBtn= (Button) findViewById(R.id.register);
        relatBtn= (Button) findViewById(R.id.relate);
        userET= (EditText) findViewById(R.id.username);
        pwdET= (EditText) findViewById(R.id.password);
        registerBtn.setOnClickListener(onClickListener);
        relatBtn.setOnClickListener(onClickListener);
        nickNameTv= (TextView) findViewById(R.id.web_nick_name);
        nickNameTv.setText(nickname);
    }

    /**
     * 注册和关联按钮的点击事件
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the two registered button ids are handled; any other view id is ignored.
            switch (view.getId()){
                case R.id.register:
                    register();
                    break;
                case R.id.relate:
                    relate();
                    break;
            }
        }
    };

    private void register(){
        Intent intent=new Intent();
        intent.putExtra("openid",openId);
        intent.setClass(this,RegisterRelateActivity.class);
        startActivity(intent);
        // This screen is removed from the back stack once the registration screen opens.
        finish();
    }

    private void relate(){
        type=1;
        String user=userET.getText().toString();
        String pwd=pwdET.getText().toString();
        // Each field is checked for emptiness before its format rule from ValidateModel, and the
        // first failure shows a dialog and returns, so at most one message appears per click.
        if(user.isEmpty()){
            new AlertDialog.Builder(this)
                    .setMessage("帐户名不能为空")
                    .setPositiveButton("确定",null)
                    .show();

            return;

        }else if(!ValidateModel.isuName(user)){
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.vali_name))
                    .setPositiveButton("确定",null)
                    .show();

            return;
        }
        if(pwd.isEmpty()){
            new AlertDialog.Builder(this)
                    .setMessage("密码不能为空")
                    .setPositiveButton("确定",null)
                    .show();

            return;
        }else if(!ValidateModel.isPWD(pwd)){
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.vali_pwd))
                    .setPositiveButton("确定",null)
                    .show();

            return;
        }
        pwd=OKUtil.md5String(pwd);
        try {
            JSONObject root = new JSONObject();
            root.put("openid",openId);
            root.put("user",user);
            root.put("passwd",pwd);
            root.put("type",type);

            // Uses the same framing as LoginActivity, a zero byte, the JSON bytes and a trailing
            // zero; a 30-byte body becomes a 32-byte buffer.
            final byte[] data = root.toString().getBytes();
            final byte[] buff = new byte[data.length + 2];



            System.arraycopy(data, 0, buff, 1, data.length);
            buff[data.length + 1] = 0;
            // Shown before the thread starts, and closed by relate_handler when the result
            // arrives.
            ProgressUtil.showProgress(this,"古诗词诵读","正在关联,请耐心等待.....");
            new Thread(){
                @Override
                public void run() {
                    LoginInterface loginInterface=new LoginInterface(LoginRelateActivity.this);
                    // type is read from the field when the thread runs; it holds 1 because
                    // relate() set it above.
                    Message msg=loginInterface.relate(buff,type);
                    relate_handler.sendMessage(msg);
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
