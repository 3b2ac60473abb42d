/*
 * Lets a user set a new password using a username and a verification code. Clicking the reset
 * button checks the four text fields in a fixed order and stops at the first problem with an
 * alert. It then hashes the new password with OKUtil.md5String, wraps a JSON object in a byte
 * packet and sends it from a background thread through NetUtil.resetPassWord. The worker passes
 * the reply's status code and message to the handler field in a Bundle. The handler shows the
 * result and, on success, opens LoginActivity when the dialog is confirmed.
 */
package com.valdaria.sinology.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwActivity extends BaseActivity {
    private ImageView backView;
    private EditText codeText;
    private EditText newPwText;
    private EditText confirmText;
    GradientDrawable gradientDrawable;
    private EditText userText;
    private Button resetBtn;
    /**
     * Binds the views from activity_forget_update and wires the back and reset buttons; nothing is
     * sent until the reset button is clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_update);
        codeText = (EditText)findViewById(R.id.reset_code);
        newPwText = (EditText) findViewById(R.id.new_pass_word);
        confirmText = (EditText) findViewById(R.id.confirm_pass_word);
        userText = (EditText) findViewById(R.id.reset_user);
        resetBtn = (Button) findViewById(R.id.updatePwBtn);
        backView = (ImageView)findViewById(R.id.result_nav_bak);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeText.getText().toString();
                String newPw = newPwText.getText().toString();
                String confirmPw = confirmText.getText().toString();
                String user = userText.getText().toString();
                // Each check returns after its alert, so only the first problem is reported; for
                // example, an empty username hides an empty code.
                if (user.isEmpty()) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("用户名不能为空")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                // Requires one or more ASCII letters or digits, so "user_1" fails on the
                // underscore; an empty string never reaches this check.
                if (!user.matches("^[a-z0-9A-Z]+$")) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("用户名只能包含字母或数字！")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                if (code.isEmpty()) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("验证码不能为空")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                if (newPw.isEmpty()) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("新密码不能为空！")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                if (confirmPw.isEmpty()) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("确认密码不能为空")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                // The comparison is exact and case-sensitive and is made on the plain text before
                // hashing.
                if (!newPw.equals(confirmPw)) {
                    new AlertDialog.Builder(ResetPwActivity.this).setMessage("两次密码输入不一致")
                            .setPositiveButton("确定", null).show();
                    return;
                }

                // Only the hashed form of the new password goes into the payload; the username and
                // code are sent as typed.
                newPw = OKUtil.md5String(newPw);

                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("u", user);
                    jsonObject.put("c", code);
                    jsonObject.put("p", newPw);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // JSON payload framed by a leading and a trailing zero byte
                byte[] bt = jsonObject.toString().getBytes();
                // A new byte array starts all zero, so index 0 is already the leading zero. For a
                // 20-byte JSON string, the packet is 22 bytes, with the text at indices 1 to 20
                // and zeros at 0 and 21.
                final byte[] packet = new byte[bt.length + 2];
                System.arraycopy(bt, 0, packet, 1, bt.length);
                packet[bt.length + 1] = 0;

                // The network call runs off the UI thread, and its result comes back only through
                // handler rather than by touching views here.
                new Thread() {
                    @Override
                    public void run() {
                        // These defaults reach the handler unchanged when there is no response, so
                        // a null reply is reported as ret -1, a generic failure.
                        int ret = -1;
                        String info = "regist fail";
                        NetUtil netUtil = new NetUtil(ResetPwActivity.this);
                        byte[] response = netUtil.resetPassWord(packet);

                        if (response != null) {
                            String json = new String(response);
                            try {
                                JSONObject jStatus = new JSONObject(json);
                                // If "ret" parses but "msg" is missing, ret keeps the server's
                                // value while info stays at its default.
                                ret = jStatus.getInt("ret");
                                info = jStatus.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                netUtil.close();
                            }
                        }
                        netUtil.close();

                        // The Bundle keys "ret" and "info" must match the ones read in
                        // handleMessage.
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putInt("ret", ret);
                        data.putString("info", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });
    }

    /**
     * Maps the worker's code to a message: 0 is success, -2 is an unknown username or code, and
     * anything else is a generic failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundler = msg.getData();
            int ret = bundler.getInt("ret");
            String info = bundler.getString("info");

            Log.i("mylog", "请求结果为-->" + ret);
            String content;
            // val is 1 only on success, and the dialog's click listener needs a final value to
            // decide whether to go to login.
            final int val;
            if (ret == 0) {
                val = 1;
                content = "修改成功";
            } else {
                val = 0;
                if (ret == -2) {
                    content = "用户名或验证码不存在";
                } else {
                    content = "修改失败";
                }
            }
            new AlertDialog.Builder(ResetPwActivity.this).setTitle("忘记密码")
                    .setMessage(content).setPositiveButton("确定", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On failure the button only closes the dialog, and the user stays on this
                    // screen to try again.
                    if (val == 1) {
                        Intent intent = new Intent();
                        intent.setClass(ResetPwActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    };

}
