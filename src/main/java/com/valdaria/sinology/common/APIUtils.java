/*
 * Sends form-encoded POST requests to the app's HTTP server through one shared OkHttp client. A
 * call either hands the raw response to an OkHttp callback or, through RxJava, parses it into an
 * OutMsg that is delivered on the main thread. buildRequest is the only place where parameters
 * become a form body, so both entry points encode them the same way.
 */
package com.valdaria.sinology.common;

import com.google.gson.Gson;
import com.valdaria.sinology.model.DTO.OutMsg;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 服务器 HTTP 接口: 参数以表单 POST 发送。
 */
public class APIUtils {
    /**
     * One client serves every call, so its connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static Request buildRequest(Map<String, String> params, String url) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // An entry with a null key or a null value is dropped rather than sent.
                if (e.getKey() != null && e.getValue() != null)
                    builder.add(e.getKey(), e.getValue());
            }
        }
        // The request is a POST even when params is null or empty; the body is then an empty form.
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * 异步发送, 结果交给 callback (在 OkHttp 的线程上)。
     */
    public static void toNetWork(Map<String, String> params, String url, Callback callback) {
        // The callback runs off the main thread, so a callback that touches views must post back
        // to the main thread.
        client.newCall(buildRequest(params, url)).enqueue(callback);
    }

    /**
     * 在 io 线程发送, 把 Gson 解析出的 OutMsg 在主线程交给 subscriber (onNext);
     * 服务器答复非 2xx 时只调用 onCompleted (调用者把它当作请求失败), 网络异常时 onError。
     */
    public static <T> void createSubscribe(final String url, final Map<String, String> params, Subscriber<OutMsg<T>> subscriber) {
        Observable.create(new Observable.OnSubscribe<OutMsg<T>>() {
            @Override
            public void call(Subscriber<? super OutMsg<T>> sub) {
                // try-with-resources closes the response and its body on every path.
                try (Response response = client.newCall(buildRequest(params, url)).execute()) {
                    if (!response.isSuccessful()) {
                        sub.onCompleted();
                        return;
                    }
                    OutMsg<T> msg = new Gson().fromJson(response.body().string(), OutMsg.class);
                    sub.onNext(msg);
                } catch (Exception e) {
                    // Gson parse errors land here too, so a malformed body reaches the subscriber
                    // as onError on the main thread.
                    sub.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
