/*
 * Sends asynchronous GET requests through one shared OkHttpClient; the callback runs on an OkHttp
 * worker thread, not the caller's thread.
 */
package util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetUtil {
    static OkHttpClient okHttpClient = new OkHttpClient();

    public static void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

}
