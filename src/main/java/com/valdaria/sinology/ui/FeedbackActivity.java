/*
 * Shows the signed-in user's feedback conversation and lets them send new feedback to the support
 * account. onCreate redirects to LoginActivity when no account is stored; otherwise it binds the
 * views and loads the messages from Bmob. getDataFromBmob fills feedBackList, and updateListView
 * turns it into text rows. submitAdvisor saves a new FeedBack and, on success, reloads the list so
 * the new message appears. The fields content and lastContent carry the submitted text from the
 * click into the save callback and on to the next duplicate check.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.model.FeedBack;
import com.valdaria.sinology.ui.fragment.FeedBackSucDialoag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import util.DataOperator;

public class FeedbackActivity extends BaseActivity{
    private static String TAG = FeedbackActivity.class.getCanonicalName();
    private Button submitButton;
    private ImageView backView;
    private EditText editText;
    private String lastContent = "";
    private FeedBackSucDialoag dialoag;
    GradientDrawable gradientDrawable;
    private String content;
    private ListView listViewFeedback;
    private SimpleDateFormat date_Formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<FeedBack> feedBackList = new ArrayList<>();

    /**
     * Convenience launcher. It passes no extras, so the screen depends only on the stored current
     * account.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one when the existing
        // instance is reused.
        this.setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Without a current account the queries below cannot be built, so the screen opens login
        // and finishes; the return keeps the view lookups from running.
        if(DataOperator.getCurrentAccount(this) == null){
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        listViewFeedback = (ListView)findViewById(R.id.lv_feedback);
        editText = (EditText)findViewById(R.id.advisor_edit_text);
        submitButton = (Button)findViewById(R.id.submit_button);
        submitButton.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                return false;
            }
        });
        backView = (ImageView)findViewById(R.id.nav_bak);
        backView.setOnClickListener(mOnClickListener);
        submitButton.setOnClickListener(mOnClickListener);

        dialoag = new FeedBackSucDialoag();

        setBar((LinearLayout)findViewById(R.id.nav_layout));
        isShowBack(true);
        isShowSearch(false);

        //将数据从网络中获取到本地
        getDataFromBmob();
    }

    /**
     * Loads up to 500 feedback rows for the current user, newest first. On failure the callback
     * does nothing, so the previously shown list stays.
     */
    private void getDataFromBmob() {
        String author = DataOperator.getCurrentAccount(FeedbackActivity.this).getUser();
        BmobQuery<FeedBack> feedbackListQuery = new BmobQuery<>();
        feedbackListQuery.addWhereEqualTo("user", author);
        feedbackListQuery.order("-createdAt");
        feedbackListQuery.setLimit(500);
        feedbackListQuery.findObjects(new FindListener<FeedBack>() {
            @Override
            public void done(List<FeedBack> list, BmobException e) {
                if (e == null) {
                    // The result replaces the list wholesale, and the rows are rebuilt from it.
                    feedBackList = list;
                    updateListView();
                }
            }
        });
    }

    private void updateListView() {
        List<String> feedbacks = new ArrayList<String>();
        // An empty result builds no adapter, so whatever the ListView already showed is kept.
        if(feedBackList.size()>0) {
            for (int i = 0; i < feedBackList.size(); i++) {
                FeedBack mFeedBack = feedBackList.get(i);
                // Rows whose sender is the literal "kefu" are labelled as support replies; every
                // other sender is shown as the user's own message.
                if (mFeedBack.getSender().equals("kefu")) {
                    feedbacks.add("客服：  " + mFeedBack.getCreatedAt() + "\n" + mFeedBack.getContent());
                } else {
                    feedbacks.add("我：    " + mFeedBack.getCreatedAt() + "\n" + mFeedBack.getContent());
                }
            }

            ArrayAdapter adapter = new ArrayAdapter<String>(FeedbackActivity.this, R.layout.simple_list_item_1, feedbacks);
            listViewFeedback.setAdapter(adapter);
        }

    }



    private void submitAdvisor() {
        // Input is trimmed first, so whitespace-only text counts as empty.
        content = editText.getText().toString().trim();
        if(content.length() == 0){
            Toast.makeText(FeedbackActivity.this, "请您输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares only against the last successfully saved text, so sending the same message
        // again after a failed save is allowed.
        if(content.equals(lastContent)){
            Toast.makeText(FeedbackActivity.this, "请勿重复提交", Toast.LENGTH_SHORT).show();
            return;
        }
        FeedBack mFeedBack = new FeedBack();
        mFeedBack.setUser(DataOperator.getCurrentAccount(FeedbackActivity.this).getUser());
        mFeedBack.setSender(DataOperator.getCurrentAccount(FeedbackActivity.this).getUser());
        // The user's messages go to the fixed "kefu" receiver, the same value updateListView uses
        // to recognise support replies.
        mFeedBack.setReceiver("kefu");
        mFeedBack.setContent(content);
        // Clicks are blocked while the save is in flight and re-enabled in the callback whether it
        // succeeds or fails.
        submitButton.setClickable(false);
        mFeedBack.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                submitButton.setClickable(true);
                if (e == null) {
                    lastContent = content;
                    editText.setText("");
                    Toast.makeText(FeedbackActivity.this, "反馈提交成功,我们将尽快处理", Toast.LENGTH_SHORT).show();
                    // Reloading after the save makes the new message appear in the list in the
                    // backend's newest-first order.
                    getDataFromBmob();
                } else {
                    Toast.makeText(FeedbackActivity.this, "反馈提交失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both the back arrow and the submit button, dispatching on the
            // clicked view's id.
            switch (v.getId()){
                case R.id.nav_bak:
                    FeedbackActivity.this.finish();
                    break;
                case R.id.submit_button:
                    submitAdvisor();
                    break;
            }
        }
    };
    /**
     * While the dialog is showing, back only dismisses it and leaves the screen open;
     * dismissAllowingStateLoss lets this happen even after the activity state was saved. Otherwise
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        // 关闭弹出框
        if (dialoag.isVisible()) {
            dialoag.dismissAllowingStateLoss();
        } else {
            finish();
            super.onBackPressed();
        }
    }

}
