package com.tortatix.easdk_base.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for SDK code that has none at hand (interceptors, toasts, web
 * callbacks). EastAsiaThirdSDK.init sets it first.
 */
public final class AppContext {
    /**
     * Null until init runs; readers must allow for that, as DeviceInfo.getDeviceType does.
     */
    private static Context context;

    private AppContext() {
    }

    public static void init(Application application) {
        // The application context rather than an activity, so this static field holds no screen.
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
