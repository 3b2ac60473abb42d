/*
 * Keeps one shared ProgressDialog in a static field and shows or dismisses it, moving every call
 * onto the main thread so all dialog work happens there. Showing a new dialog first closes the old
 * one, so at most one is open.
 */
package com.valdaria.sinology.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 一个等待框: showProgress 在该 Activity 上显示, closeProgress 关闭。
 * 可在任何线程调用; 不在主线程时转到主线程按调用顺序执行。
 */
public class ProgressUtil {
    private static ProgressDialog dialog;

    public static void showProgress(final Context context, final String title, final String message) {
        // Calls from other threads are re-posted to the main looper's queue, which runs them in
        // the order they were posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showProgress(context, title, message);
                }
            });
            return;
        }
        closeProgress();
        // A finishing Activity is skipped so that no window is added to a screen that is about to
        // go away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    closeProgress();
                }
            });
            return;
        }
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even when dismiss threw, so the next show starts fresh.
        dialog = null;
    }
}
