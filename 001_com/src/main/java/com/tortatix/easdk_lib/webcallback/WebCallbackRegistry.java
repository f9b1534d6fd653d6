/*
 * Singleton map from tag to web page callback: callers register a callback under a non-empty tag
 * and later look it up by that tag. The map is a plain HashMap with no locking around it; only the
 * creation of the instance is synchronized.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_lib.ui.FragmentWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 内嵌网页回调注册类，未注册的tag返回空实现的回调。
 */
public final class WebCallbackRegistry {

    private static final FragmentWebView.WebCallback NO_OP_CALLBACK = new FragmentWebView.WebCallback() {
        @Override
        public void onPageLoaded(Context context) {

        }

        @Override
        public void onEvent(String event) {

        }

        @Override
        public void onMessage(String message) {

        }
    };

    /**
     * Null until getCallbacks first runs, so it is always reached through that method.
     */
    private Map<String, FragmentWebView.WebCallback> callbacks;

    private WebCallbackRegistry() {}

    private Map<String, FragmentWebView.WebCallback> getCallbacks() {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        return callbacks;
    }

    /**
     * Never returns null: a tag that is null, empty or unknown, or one registered with a null
     * callback, gets the shared no-op callback.
     */
    public FragmentWebView.WebCallback getCallback(final String tag) {
        FragmentWebView.WebCallback temp = getCallbacks().get(tag);
        return temp == null ? NO_OP_CALLBACK : temp;
    }

    public void unregisterCallback(final String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        getCallbacks().remove(tag);
    }

    /**
     * Registering under an existing tag replaces the earlier callback; a null or empty tag is
     * ignored without any error.
     */
    public void registerCallback(final String tag, FragmentWebView.WebCallback callback) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        getCallbacks().put(tag, callback);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static WebCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (WebCallbackRegistry.class) {
                if (instance == null) {
                    instance = new WebCallbackRegistry();
                }
            }
        }
        return instance;
    }

    private static volatile WebCallbackRegistry instance;
}
