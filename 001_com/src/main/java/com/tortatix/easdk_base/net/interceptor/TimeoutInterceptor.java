/*
 * Per-request timeout overrides: the header values, read as milliseconds, replace the chain's
 * default connect and read timeouts for this one call.
 */
package com.tortatix.easdk_base.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies per-request timeouts given in the "connect_timeout" and "read_timeout" headers, then removes those headers.
 */
public class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();

        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();

        String connectNew = request.header("connect_timeout");
        String readNew = request.header("read_timeout");

        // An absent or empty header keeps the default, while "5000" gives 5000 ms; a non-numeric
        // value makes parseInt throw NumberFormatException.
        int connect = !TextUtils.isEmpty(connectNew) ? Integer.parseInt(connectNew) : connectTimeout;
        int read = !TextUtils.isEmpty(readNew) ? Integer.parseInt(readNew) : readTimeout;

        Request.Builder newRequestBuilder = request.newBuilder();
        newRequestBuilder.removeHeader("connect_timeout");
        newRequestBuilder.removeHeader("read_timeout");

        // withConnectTimeout and withReadTimeout return new chains, so the new limits apply only
        // to this call and to the interceptors after this one.
        return chain.withConnectTimeout(connect, TimeUnit.MILLISECONDS)
                .withReadTimeout(read, TimeUnit.MILLISECONDS)
                .proceed(newRequestBuilder.build());
    }
}
