/*
 * A thin host screen: it wires the back control and, on first creation only, builds a
 * ShowOtherTypeFragment from three intent extras and adds it into the show_type_content container.
 * The fragment reads those values from its arguments, not from the activity.
 */
package com.valdaria.sinology.ui;

import android.os.Bundle;
import android.view.View;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.ui.fragment.ShowOtherTypeFragment;

/**
 * Hosts ShowOtherTypeFragment for the OtherType chosen in SelectExerciseFragment: the extras
 * type, queryType and showTitle become the fragment's type, subType and showTitle.
 */
public class ShowTyepActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_type);
        findViewById(R.id.nav_bak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate over it.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("type", getIntent().getStringExtra("type"));
            // The extra is named queryType but the fragment expects the key subType; both names
            // have to stay in step with the sender and the fragment.
            args.putString("subType", getIntent().getStringExtra("queryType"));
            args.putString("showTitle", getIntent().getStringExtra("showTitle"));
            ShowOtherTypeFragment fragment = new ShowOtherTypeFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.show_type_content, fragment)
                    .commit();
        }
    }
}
