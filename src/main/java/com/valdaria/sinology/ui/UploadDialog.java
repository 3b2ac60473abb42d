/*
 * A non-cancelable wait dialog with two buttons that only report the user's choice to a CallBack.
 * The owner sets the CallBack and decides what each choice does, including dismissing the dialog,
 * which nothing here does.
 */
package com.valdaria.sinology.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valdaria.sinology.R;

/**
 * 上传录音评分时的等待框：“后台”让上传在后台继续，“取消”放弃这次上传。
 * 只能用这两个按钮关闭。
 */
public class UploadDialog extends DialogFragment {
    private CallBack mCallBack;

    /**
     * DialogFragment needs a public no-argument constructor to recreate itself; a recreated dialog
     * has no CallBack until setCallBack is called again.
     */
    public UploadDialog() {
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar has to be dropped before the content view is attached, which is why it is
        // done here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View view = inflater.inflate(R.layout.dlg_upload, container, false);
        view.findViewById(R.id.upload_bg).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.upload_cancel).setOnClickListener(mOnClickListener);
        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no CallBack set, taps on either button do nothing and the dialog stays open.
            if (mCallBack == null)
                return;
            switch (v.getId()) {
                case R.id.upload_bg:
                    mCallBack.uploadBg();
                    break;
                case R.id.upload_cancel:
                    mCallBack.uploadCancel();
                    break;
            }
        }
    };

    public interface CallBack {
        void uploadBg();

        void uploadCancel();
    }
}
