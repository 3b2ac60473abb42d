package com.valdaria.sinology.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.model.Model;

import rx.Subscriber;

/**
 * 引导页面: the launcher. It has Model.reset import the poem data on the first run (and refresh
 * the server lists), then opens MainActivity, which sends a user without an account to
 * LoginActivity.
 */
public class GuideActivity extends Activity {
    private TextView mProgress;
    /**
     * Guards toMain so that initData and the start of MainActivity happen at most once for this
     * screen.
     */
    private boolean mOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mProgress = (TextView) findViewById(R.id.guide_progress);
        // The progress text changes only when onNext reports true; otherwise the layout's text
        // stays until MainActivity opens.
        new Model(this).reset(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean wait) {
                // true: the first run, the data is being imported.
                if (wait) {
                    mProgress.setText("正在准备诗文数据，请稍候…");
                }
            }

            @Override
            public void onCompleted() {
                toMain();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                toMain();
            }
        });
    }

    private void toMain() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        // The lists are rebuilt from the data just imported.
        ((GscsdApplication) getApplication()).initData();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
