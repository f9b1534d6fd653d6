/*
 * Base for API clients: a subclass supplies a base URL and an OkHttp builder, and the constructor
 * builds one Retrofit from them at once, which create then uses to make service proxies.
 */
package com.tortatix.easdk_base.net;

import com.tortatix.easdk_base.net.interceptor.LoggingInterceptor;
import com.tortatix.easdk_base.net.interceptor.TimeoutInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseRetrofit {
    private Retrofit retrofit;

    /**
     * getBaseUrl and getClientBuilder run here, inside the superclass constructor and before the
     * subclass's own field initializers, so they must not depend on subclass instance fields.
     */
    protected BaseRetrofit() {
        setup();
    }

    private void setup() {
        initRetrofit(getBaseUrl(), getClientBuilder());
    }

    public <T> T create(final Class<T> clazz) {
        return retrofit.create(clazz);
    }

    protected abstract String getBaseUrl();

    protected abstract OkHttpClient.Builder getClientBuilder();

    public void initRetrofit(final String baseUrl, OkHttpClient.Builder clientBuilder) {
        // Application interceptors run in the order they are added: TimeoutInterceptor applies and
        // strips the timeout headers first, so LoggingInterceptor logs the adjusted timeouts.
        final OkHttpClient okHttpClient = clientBuilder
                .addInterceptor(new TimeoutInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .build();
        // Retrofit requires a base URL whose path ends in "/" and throws IllegalArgumentException
        // otherwise; calling initRetrofit again replaces the Retrofit used by later create calls.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl) //host
                .client(okHttpClient)//添加OkHttpClient
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持 Rxjava2
                .addConverterFactory(GsonConverterFactory.create())//支持 gson转换
                .build();
    }
}
