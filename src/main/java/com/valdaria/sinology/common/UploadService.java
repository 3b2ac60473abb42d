/*
 * Runs one recording upload at a time on a worker thread and hands its result to a bound listener.
 * start sends an intent. onStartCommand cancels any running Upload, clears an undelivered result
 * and starts a new Upload, which reads the wav, frames it behind a JSON header and sends it
 * through its own NetUtil. The result is posted to the main thread and kept in pendingResult.
 * deliver passes it out once both a result and a listener exist, and then stops the service if no
 * upload is running.
 */
package com.valdaria.sinology.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 上传录音评分。start() 启动一次上传 (新的上传取代未完成的), 绑定后用 UploadBinder 设置监听。
 * 结果在主线程交给监听; 没有监听时 (例如 uploadBg 之后) 结果保留, 到下次设置监听时交出。
 * 服务器的应答 {ret, w, p, sc, msg}: ret 为 0 时 onComplete(json), 否则 onFaild(ret, json)。
 */
public class UploadService extends Service {

    public interface UploadListener {
        void onComplete(String result);

        void onFaild(int errCode, String msg);
    }

    public class UploadBinder extends Binder {
        public void setUploadListener(UploadListener uploadListener) {
            listener = uploadListener;
            // A result that arrived while no listener was set goes to the new listener right away.
            deliver();
        }

        /**
         * 转入后台: 上传继续, 结果留到下次设置监听。
         */
        public void uploadBg() {
            listener = null;
        }

        public void cancel() {
            listener = null;
            // Dropping the pending result means a cancelled upload reports nothing, even one that
            // had already finished.
            pendingResult = null;
            if (current != null) {
                current.cancelled = true;
                // Closing the socket makes the worker's blocked send fail at once, and the
                // cancelled flag keeps that failure from being delivered.
                current.netUtil.close();
                current = null;
            }
            stopSelf();
        }
    }

    private final UploadBinder binder = new UploadBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener listener;
    private Upload current;
    private String pendingResult;
    private int pendingCode;

    public static void start(Context context, String pid, String wavPath, String token) {
        start(context, pid, wavPath, token, 0);
    }

    /**
     * @param type 0 练习, 闯关时 1 (背诵模式 "0") 或 2
     */
    public static void start(Context context, String pid, String wavPath, String token, int type) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("pid", pid);
        intent.putExtra("wavPath", wavPath);
        intent.putExtra("token", token);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        if (current != null) {
            current.cancelled = true;
            // The old thread is flagged and its socket closed; its posted result is dropped
            // because it is no longer current.
            current.netUtil.close();
        }
        // A result from the previous upload that was not yet handed out is discarded, so it cannot
        // be taken for the new one's.
        pendingResult = null;
        current = new Upload(intent.getStringExtra("pid"), intent.getStringExtra("wavPath"),
                intent.getStringExtra("token"), intent.getIntExtra("type", 0));
        current.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void deliver() {
        // Delivery needs both a listener and a result, so whichever of the two arrives second
        // triggers it.
        if (listener == null || pendingResult == null) return;
        String result = pendingResult;
        int code = pendingCode;
        // Clearing before the callback makes each result go out once, even if the listener is set
        // again from inside the callback.
        pendingResult = null;
        if (code == 0)
            listener.onComplete(result);
        else
            listener.onFaild(code, result);
        // current is set again only by a new start, so the service stops here unless an upload is
        // still running.
        if (current == null) stopSelf();
    }

    private class Upload extends Thread {
        final NetUtil netUtil = new NetUtil();
        final String pid;
        final String wavPath;
        final String token;
        final int type;
        volatile boolean cancelled;

        Upload(String pid, String wavPath, String token, int type) {
            this.pid = pid;
            this.wavPath = wavPath;
            this.token = token;
            this.type = type;
        }

        @Override
        public void run() {
            String result = null;
            // -1 stands for any failure: no reply, an unreadable file, or a reply without an
            // integer ret.
            int code = -1;
            try {
                File file = new File(wavPath);
                byte[] wav = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(wav);
                }
                JSONObject json = new JSONObject();
                json.put("t", token);
                json.put("pid", pid);
                json.put("type", type);
                json.put("len", wav.length);
                byte[] head = json.toString().getBytes("UTF-8");
                // Byte 0 is left 0 for the command code; the JSON starts at 1 and is followed by a
                // 0x00 separator and then the wav. With a 40-byte header and a 1000-byte wav the
                // frame is 1042 bytes, with the separator at 41 and the wav from 42.
                byte[] frame = new byte[head.length + 2 + wav.length];
                System.arraycopy(head, 0, frame, 1, head.length);
                System.arraycopy(wav, 0, frame, head.length + 2, wav.length);
                byte[] reply = netUtil.upload(frame);
                if (reply != null) {
                    String text = new String(reply, "UTF-8");
                    code = new JSONObject(text).getInt("ret");
                    // result is set only after ret is parsed, so a reply that is not JSON with an
                    // integer ret falls back to the failure message below.
                    result = text;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Each Upload has its own NetUtil, so its connection is closed here whatever
                // happened.
                netUtil.close();
            }
            if (result == null) {
                code = -1;
                result = "{\"ret\":-1,\"msg\":\"网络连接失败\"}";
            }
            final String finalResult = result;
            final int finalCode = code;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs on the main thread, so a result from a cancelled or replaced
                    // upload is dropped and only the current upload's outcome is stored.
                    if (cancelled || current != Upload.this) return;
                    current = null;
                    pendingResult = finalResult;
                    pendingCode = finalCode;
                    deliver();
                }
            });
        }
    }
}
