/*
 * A form with old, new and confirmation fields whose button runs updatePassWord. That method
 * validates the input locally, builds a token-bearing JSON request, sends it on a worker thread
 * and reports the outcome back on the UI thread. It closes the screen only when the server reports
 * success.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.OKUtil;
import com.valdaria.sinology.model.SinologyAccount;

import org.json.JSONException;
import org.json.JSONObject;

import util.DataOperator;
import util.ValidateModel;

/**
 * 修改密码: sends {t, op: md5(old), p: md5(new)} through NetUtil.updatePassWord; the reply's ret is
 * 0 when changed and -2 when the old password is wrong.
 */
public class UpdatePWActivity extends BaseActivity {
    /**
     * The three inputs are read raw, without trimming, so spaces count as part of a password.
     */
    private EditText oldPwText;
    private EditText newPwText;
    private EditText confirmText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UpdatePWActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pw);
        oldPwText = (EditText) findViewById(R.id.old_pass_word);
        newPwText = (EditText) findViewById(R.id.new_pass_word);
        confirmText = (EditText) findViewById(R.id.confirm_pass_word);
        findViewById(R.id.nav_bak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.updatePwBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePassWord();
            }
        });
    }

    /**
     * The checks run in order (empty fields, format of the new password, confirmation match,
     * signed-in account), and the first failing one shows its message and stops before anything is
     * sent.
     */
    private void updatePassWord() {
        String oldPw = oldPwText.getText().toString();
        String newPw = newPwText.getText().toString();
        String confirmPw = confirmText.getText().toString();
        if (oldPw.isEmpty() || newPw.isEmpty() || confirmPw.isEmpty()) {
            toast("密码不能为空");
            return;
        }
        // Only the new password's format is checked; the old one is sent as typed and judged by
        // the server.
        if (!ValidateModel.isPWD(newPw)) {
            toast("密码由4到64位字母、数字或下划线组成");
            return;
        }
        if (!newPw.equals(confirmPw)) {
            toast("两次密码输入不一致");
            return;
        }
        // The token of the current account goes into the request, so a signed-out user is stopped
        // here.
        SinologyAccount account = DataOperator.getCurrentAccount(this);
        if (account == null) {
            toast("请先登录");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", account.getToken());
            // Both passwords are sent as MD5 digests from OKUtil, never as plain text.
            jsonObject.put("op", OKUtil.md5String(oldPw));
            jsonObject.put("p", OKUtil.md5String(newPw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSON payload framed by a leading and a trailing zero byte
        byte[] bt = jsonObject.toString().getBytes();
        // Example: a 40-byte JSON string gives a 42-byte packet; the new array starts zero-filled,
        // the copy at offset 1 fills bytes 1 to 40, and bytes 0 and 41 stay zero.
        final byte[] packet = new byte[bt.length + 2];
        System.arraycopy(bt, 0, packet, 1, bt.length);

        // The network call blocks, so it runs on a worker thread instead of the UI thread.
        new Thread() {
            @Override
            public void run() {
                // -1 stays when the response is null or its JSON cannot be read, and leads to the
                // generic failure message.
                int ret = -1;
                NetUtil netUtil = new NetUtil(UpdatePWActivity.this);
                byte[] response = netUtil.updatePassWord(packet);
                netUtil.close();
                if (response != null) {
                    try {
                        ret = new JSONObject(new String(response)).getInt("ret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A final copy lets the UI runnable capture the value.
                final int result = ret;
                // Toasts and finish must run on the UI thread, so the result is posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            toast("修改成功");
                            finish();
                        } else if (result == -2) {
                            toast("原密码错误");
                        } else {
                            toast("修改失败");
                        }
                    }
                });
            }
        }.start();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
