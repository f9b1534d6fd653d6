/*
 * Collects params, headers and file paths in insertion-ordered maps and turns them into an OkHttp
 * request only when send is called. GET puts the params into the query. POST without files sends a
 * url-encoded form, and POST with files sends a multipart form that labels each file image/jpeg.
 * The call runs on OkHttp's background threads. Success and every failure, including a request
 * that can't be built, reach the callback through a main-thread Handler.
 */
package com.tortatix.activity.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request of the page: GET with the params in the query; POST as a form, or multipart when it
 * carries files. The answer's body (of a 2xx answer) goes to the callback on the main thread.
 */
public class HttpRequest {
    /**
     * One client is shared by all requests, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Results are posted to the main looper so callbacks can touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum Method {
        GET, POST
    }

    private final String mUrl;
    private final Method mMethod;
    /**
     * A second addParam with the same key replaces the first value; parameters are sent in the
     * order they were first added.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mFiles = new LinkedHashMap<>();

    public HttpRequest(String url, Method method) {
        mUrl = url;
        mMethod = method;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void addFile(String key, String path) {
        mFiles.put(key, path);
    }

    private Request build() {
        Request.Builder builder = new Request.Builder();
        // The GET branch reads only mParams, so files added to a GET request are not sent.
        if (mMethod == Method.GET) {
            // HttpUrl.get throws IllegalArgumentException for a url it can't parse; send catches
            // that and reports onFailure.
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(url.build()).get();
        } else if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(mUrl).post(form.build());
        } else {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, String> file : mFiles.entrySet()) {
                File f = new File(file.getValue());
                // Each file is named by its last path segment and labeled image/jpeg whatever it
                // holds; the key is its form field name.
                body.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(MediaType.get("image/jpeg"), f));
            }
            builder.url(mUrl).post(body.build());
        }
        // header() replaces any earlier value of the same name; headers apply to all three request
        // kinds.
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    public void send(final RequestCallback<String> callback) {
        Request request;
        try {
            // Only IllegalArgumentException from building is caught. For example, a url of "not a
            // url" reaches the callback as onFailure on the main thread instead of throwing here.
            request = build();
        } catch (IllegalArgumentException e) {
            fail(callback, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread before the status check, so it is consumed
                // either way; a missing body counts as "".
                final String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx answer, for example 404, becomes onFailure with IOException "HTTP
                    // 404", and its body is dropped.
                    fail(callback, new IOException("HTTP " + response.code()));
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }

    private static void fail(final RequestCallback<String> callback, final Throwable throwable) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(throwable);
            }
        });
    }
}
