/*
 * A plain screen whose only behaviour set up in code is the back control in its layout, which
 * finishes the activity and returns to the screen that started it.
 */
package com.valdaria.sinology.ui;

import android.os.Bundle;
import android.view.View;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;

/**
 * 用户协议和隐私政策: the text is in the layout.
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.nav_bak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
