/*
 * create stores the application context in a static field, which getBaseUrl and getClientBuilder
 * then read; before create has run, they would read null.
 */
package com.tortatix.easdk_lib.net;

import android.content.Context;

import com.tortatix.easdk_base.net.BaseRetrofit;
import com.tortatix.easdk_lib.bean.Header;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Retrofit for the SDK's server (XmlConfig's base_url_new). Every request carries the header
 * that easdk_lib.bean.Header builds, URL-encoded, under the name "header".
 */
public class SdkRetrofit extends BaseRetrofit {
    public static final String HEADER = "header";
    private static Context appContext;

    private SdkRetrofit() {
    }

    public static SdkRetrofit create(Context context) {
        appContext = context.getApplicationContext();
        return new SdkRetrofit();
    }

    @Override
    protected String getBaseUrl() {
        // Retrofit rejects a base URL that does not end in "/", and the relative endpoint paths
        // only resolve under it with the slash.
        return XmlConfig.getJavaUrl(appContext) + "/";
    }

    @Override
    protected OkHttpClient.Builder getClientBuilder() {
        // Header.getHeaderJson is called inside the interceptor, so each request carries the
        // header as it is when that request goes out, not as it was when the client was built.
        final Context context = appContext;
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header(HEADER, URLEncoder.encode(Header.getHeaderJson(context), "UTF-8"))
                        .build()));
    }
}
