package com.tortatix.easdk_lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.webcallback.WebCallbackRegistry;

/**
 * An SDK page showing a web page. Its arguments are the page's address (KEY_URL) and the tag
 * (KEY_TAG) its WebCallback is registered under in WebCallbackRegistry: the callback hears when
 * the page has loaded, and the events and messages the page sends through
 * window.EASdkWeb.onEvent(text) and window.EASdkWeb.onMessage(text).
 */
public class FragmentWebView extends BaseFragment {
    public static final String KEY_URL = "url";
    public static final String KEY_TAG = "tag";

    public interface WebCallback {
        void onPageLoaded(Context context);

        void onEvent(String event);

        void onMessage(String message);
    }

    public static FragmentWebView newInstance(String url, String tag) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TAG, tag);
        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(args);
        return fragment;
    }

    private WebCallback callback() {
        return WebCallbackRegistry.getInstance().getCallback(getArguments().getString(KEY_TAG));
    }

    @Override
    protected void initData() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected View createView(View parent) {
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAdded()) {
                    callback().onPageLoaded(activity);
                }
            }
        });
        // The page's calls come on the WebView's own thread; the callback gets them on the main one.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onEvent(final String event) {
                webView.post(() -> callback().onEvent(event));
            }

            @JavascriptInterface
            public void onMessage(final String message) {
                webView.post(() -> callback().onMessage(message));
            }
        }, "EASdkWeb");
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }
}
