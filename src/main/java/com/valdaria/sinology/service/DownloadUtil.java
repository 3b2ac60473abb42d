/*
 * Shares one OkHttpClient behind a lazily created singleton and fetches each mp3 by its id.
 * downloadMp3 first looks for the target file. If it is missing, the method enqueues an
 * asynchronous call and streams the body into a sibling .part file. Only after the whole body is
 * written does it rename that file to its final name, so the next existence check never mistakes a
 * half-written file for a finished one. Progress, success and failure each reach the listener, and
 * a failure removes the partial file.
 */
package com.valdaria.sinology.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载每一句的标准朗读 mp3 到 <saveDir>/<id>.mp3; 文件已在时直接报告成功。
 * 回调在下载线程上。
 */
public class DownloadUtil {
    private static final String MP3_URL = "https://files.example/record/";
    private static DownloadUtil downloadUtil;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * The method is synchronized, so two threads calling it at once cannot create two instances.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void downloadMp3(String saveDir, String id, final OnDownloadListener listener) {
        final File file = new File(saveDir, id + ".mp3");
        // When the file already exists, onDownloadSuccess runs at once on the calling thread,
        // before downloadMp3 returns.
        if (file.exists()) {
            listener.onDownloadSuccess(file);
            return;
        }
        Request request = new Request.Builder().url(MP3_URL + id + ".mp3").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(file.getPath() + ".part");
                try {
                    // Any non-2xx reply is turned into a failure that carries the status code.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the length is unknown; then total > 0 fails and no
                    // progress is reported.
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    int len;
                    try (InputStream is = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(part)) {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // The product is computed in long so large files cannot overflow; for
                            // example, sum 2048 of total 10000 reports 20.
                            if (total > 0)
                                listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    // A failed rename counts as a failure, so the partial file is deleted and no
                    // success is reported.
                    if (!part.renameTo(file))
                        throw new IOException("rename " + part);
                    listener.onDownloadSuccess(file);
                } catch (IOException e) {
                    part.delete();
                    listener.onDownloadFailed(e);
                } finally {
                    // The response is closed on every path, which releases its connection even
                    // after a failure.
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
