/*
 * Collects free-text feedback and posts it to the feedback endpoint. onCreate wires the back icon
 * and the submit button to one shared click listener, and submit presses go to submitAdvisor. That
 * method checks the text against a length limit read from a string resource, then sends the
 * content, plus the account token when one exists, through APIUtils.createSubscribe. A successful
 * reply opens a confirmation dialog and clears the input, and the back key closes that dialog
 * before it leaves the screen.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.fragment.FeedBackSucDialoag;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

import util.LogUtils;

/**
 *    desc   : 反馈建议页面
 */
public class AdvisorActivity extends BaseActivity {

    /**
     * Fetched once in onCreate and reused for every submit; when it is null the feedback is sent
     * without a token.
     */
    SinologyAccount account;
    private static String TAG = "com.valdaria.sinology.ui.AdvisorActivity";

    private ImageView backView;
    private EditText editText;
    private String editTextValue;
    GradientDrawable gradientDrawable;
    private Button submitButton;
    private SimpleDateFormat date_Formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A single dialog instance, created in onCreate and shown again after each successful submit.
     */
    private FeedBackSucDialoag dialoag ;

    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AdvisorActivity.class);
        context.startActivity(starter);
    }

    /**
     * Keeps the latest intent so later getIntent calls see it; nothing here reads extras from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor);
        editText = findViewById(R.id.advisor_edit_text);
        submitButton = findViewById(R.id.submit_button);
        // Swaps the button fill between two colours on press and on release or cancel. Returning
        // false leaves the event unconsumed, so the click listener set below still fires.
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    gradientDrawable = (GradientDrawable) view.getBackground();
                    gradientDrawable.setColor(view.getResources().getColor(R.color.btnDeep));
                    view.setBackground(gradientDrawable);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    gradientDrawable = (GradientDrawable) view.getBackground();
                    gradientDrawable.setColor(view.getResources().getColor(R.color.btnLight));
                    view.setBackground(gradientDrawable);
                }
                return false;
            }
        });
        backView = findViewById(R.id.nav_bak);
        // The back icon and the submit button share mOnClickListener, which tells them apart by
        // view id.
        backView.setOnClickListener(mOnClickListener);
        submitButton.setOnClickListener(mOnClickListener);
        // Created here, before any submit, because onBackPressed asks it whether it is visible.
        dialoag = new FeedBackSucDialoag();
        setBar((LinearLayout) findViewById(R.id.nav_layout));
        isShowBack(true);
        isShowSearch(false);
        account = getAccount(getApplicationContext());

    }

    /**
     * Back finishes the screen and submit runs submitAdvisor; any other id is ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_bak:
                    finish();
                    break;
                case R.id.submit_button:
                    submitAdvisor();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Validates the typed text, then sends it. An empty field or one over the limit shows a toast
     * and returns before any request is built.
     */
    private void submitAdvisor() {
        editTextValue = editText.getText().toString();
        String error = getResources().getString(R.string.editTextNotNull);
        // The limit is stored as text in a string resource, so a non-numeric value there throws
        // NumberFormatException on every submit.
        int editTextLength = Integer.parseInt(getResources().getString(R.string.editTextLength));
        if (editTextValue == null || editTextValue.length() == 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // With a limit of 200, a 200-character entry is sent and a 201-character one is rejected.
        if (editTextValue.length() > editTextLength) {
            Toast.makeText(this, getResources().getString(R.string.editText), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> param = new HashMap<>();
        // The token is added only when an account exists and its token is non-empty, so both
        // signed-in and anonymous feedback are accepted.
        if (account != null && !TextUtils.isEmpty(account.getToken())){
            param.put("token", account.getToken());
        }
        param.put("content", editTextValue);
        APIUtils.createSubscribe(NetUtil.FEEDBACK, param, new Subscriber<OutMsg<OutMsg>>() {
            @Override
            public void onCompleted() {
                Toast.makeText(AdvisorActivity.this, "反馈提交失败,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
                Toast.makeText(AdvisorActivity.this, "反馈提交失败,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(OutMsg feedbackOutMsg) {
                LogUtils.d(TAG, feedbackOutMsg.toString());
                if (feedbackOutMsg.isSuccess()) {
                    // Showing a DialogFragment after state has been saved throws, so the dialog is
                    // skipped in that case while the text is still cleared.
                    if (!getSupportFragmentManager().isStateSaved()) dialoag.show(getSupportFragmentManager(), "feedback");
                    editText.setText("");
                }else {
                    // Shows the server's own message, in a long toast.
                    Toast.makeText(AdvisorActivity.this, feedbackOutMsg.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the confirmation dialog is showing, back only closes it and the screen stays open.
        if (dialoag.isVisible())
            dialoag.dismissAllowingStateLoss();
        else {
            finish();
            super.onBackPressed();
        }

    }
}
