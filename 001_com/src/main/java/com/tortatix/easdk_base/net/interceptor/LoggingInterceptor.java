/*
 * OkHttp interceptor that logs each GET or POST call before and after it runs: the URL, timeouts,
 * body parameters and headers of the request, then the status, elapsed time, headers and
 * decompressed body of the response. Between the two it stops the call with
 * NetworkDisconnectedException when NetworkUtils reports no connection. The response is returned
 * unchanged, because its body is read only through cloned buffers.
 */
package com.tortatix.easdk_base.net.interceptor;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.net.exception.NetworkDisconnectedException;
import com.tortatix.easdk_base.utils.HeaderDecoder;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.NetworkUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * the interceptor to log http request
 */
public class LoggingInterceptor implements Interceptor {
    private static final Charset charset = StandardCharsets.UTF_8;

    @Override
    public Response intercept(final Chain chain) throws IOException {
        // Taken before request logging and the connectivity check, so the logged time covers those
        // as well as the network round trip.
        final long start = System.nanoTime();

        //logging request
        final Request request = chain.request();
        // Requests with other methods, and GET or POST requests without a body, skip the request
        // log.
        final boolean isLogRequest = ("POST".equalsIgnoreCase(request.method()) || "GET".equalsIgnoreCase(request.method()))
                && request.body() != null;

        if (isLogRequest) {
            final Buffer buffer = new Buffer();
            final RequestBody requestBody = request.body();
            request.body().writeTo(buffer);
            Charset charset = LoggingInterceptor.charset;
            final MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The body's declared charset is used when its Content-Type names one, and UTF-8
                // otherwise.
                charset = contentType.charset(LoggingInterceptor.charset);
            }
            String paramsStr = "GET";
            if (charset != null) {
                paramsStr = buffer.readString(charset);
            }

            // Form bodies such as "a=1&b=2" are split at each '&', so each parameter appears on
            // its own "paramsStr->" line.
            final String logRequestStr = new StringBuilder()
                    .append("------request log------").append("\n")
                    .append("url->  ").append(request.url().toString()).append("\n")
                    .append("connectTimeout->  ").append(Integer.toString(chain.connectTimeoutMillis())).append("\n")
                    .append("readTimeout->  ").append(Integer.toString(chain.readTimeoutMillis())).append("\n")
                    .append("paramsStr->  ").append(paramsStr.replace("&", "\n" + "paramsStr->  ")).append("\n")
                    .append("\n")
                    .append("request headers->  ").append("\n").append(request.headers().toString()).append("\n")
                    .append("\n")
                    .append("request headers decode->  ").append("\n").append(HeaderDecoder.decode(request.headers().toString()))
                    .toString();
            Logger.logInfo(logRequestStr);
        }

        // This check comes after request logging, so an offline call is still logged; throwing an
        // IOException here ends the call without contacting the server.
        if (!NetworkUtils.isConnected(AppContext.getContext())) {
            throw new NetworkDisconnectedException("network is disabled");
        }

        final Response response = chain.proceed(request);

        //logging response
        final long end = System.nanoTime();
        final boolean isLogResponse = ("GET".equalsIgnoreCase(request.method()) || "POST".equalsIgnoreCase(request.method()))
                && response.body() != null;
        if (!isLogResponse) {
            return response;
        }
        // Elapsed nanoseconds are divided by 1e6 and printed to one decimal place, so 12,345,678
        // ns shows as "12.3ms".
        final String logResponseStr = new StringBuilder()
                .append("------response log------").append("\n")
                .append("url->  ").append(request.url().toString()).append("\n")
                .append("network code->  ").append(String.valueOf(response.code())).append("\n")
                .append("time->  ").append(String.format(Locale.getDefault(), "%.1fms", (end - start) / 1e6d)).append("\n")
                .append("\n")
                .append("request headers->  ").append("\n").append(response.headers().toString()).append("\n")
                .append("\n")
                .append("request headers decode->  ").append("\n").append(HeaderDecoder.decode(response.headers().toString()))
                .toString();

        Logger.logInfo(logResponseStr);

        final BufferedSource source = response.body().source();
        // request(Long.MAX_VALUE) loads the whole body into the source's buffer; reading only from
        // clones of that buffer leaves the bytes for the caller to consume.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        String encoding = response.header("Content-Encoding");
        if ("gzip".equalsIgnoreCase(encoding) && HttpHeaders.hasBody(response)) {
            // A gzip body is inflated from a clone into a fresh Buffer used only for logging; the
            // response body itself is not changed.
            GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
            buffer = new Buffer();
            try {
                buffer.writeAll(gzippedResponseBody);
            } finally {
                gzippedResponseBody.close();
            }
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        String logResponseBodyStr = buffer.clone().readString(charset);
        // Bodies with status 200 go to the debug level, and every other status goes to info.
        if (response.code() == 200) {
            Logger.logDebug(logResponseBodyStr);
        } else {
            Logger.logInfo(logResponseBodyStr);
        }
        return response;

    }
}
