/*
 * Shows the dlg_feedback layout as a full dialog with no title bar and a transparent window
 * background; tapping the fb_close image dismisses it.
 */
package com.valdaria.sinology.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.valdaria.sinology.R;

public class FeedBackSucDialoag extends DialogFragment implements View.OnClickListener {
    public ImageView close;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is built, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的titleDialog
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dlg_feedback, container);
        close=(ImageView)v.findViewById(R.id.fb_close);
        close.setOnClickListener(this);

        return v;
    }
    @Override
    public void onClick(View v) {
        // Dismissing while allowing state loss means the close tap does not throw when it lands
        // after the host's state was saved.
        dismissAllowingStateLoss();
    }
}
