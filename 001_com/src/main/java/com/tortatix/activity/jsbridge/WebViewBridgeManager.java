/*
 * A singleton, created lazily by the holder class, that owns the one active bridge and forwards
 * WebView lifecycle calls and host requests to it. init picks UniWebViewBridge when no session is
 * given and AppWebViewBridge otherwise. It then attaches the bridge to the WebView and config and
 * binds the session to the dispatcher. init must run before any other method, because they all
 * dereference the bridge it sets.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.image.JsActionDispatcher;
import com.tortatix.activity.session.ActivitySession;

public class WebViewBridgeManager {
    /**
     * volatile, so a bridge set by init on one thread is seen by calls on another; each init
     * replaces the previous bridge.
     */
    private volatile WebViewBridge mWebviewBridge;

    private WebViewBridgeManager() {
    }

    public static WebViewBridgeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Deprecated
    public void init(WebView webView, ActivityConfig config, ActivitySession session) {
        mWebviewBridge = session == null ? new UniWebViewBridge() : new AppWebViewBridge();

        mWebviewBridge.attach(webView, config);

        // The session is bound to the dispatcher with the WebView's context, even when it is null.
        JsActionDispatcher.getInstance().bindSession(webView.getContext(), session);
    }

    public void nativeToJs(String json) {
        mWebviewBridge.nativeToJs(json);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mWebviewBridge.onActivityResult(requestCode, resultCode, data);
    }

    public void onPageFinished(WebView view, String url) {
        mWebviewBridge.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        mWebviewBridge.onPageStarted(view, url, bitmap);
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mWebviewBridge.onReceivedError(view, request, error);
    }

    public void release() {
        mWebviewBridge.release();
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mWebviewBridge.shouldOverrideUrlLoading(view, request);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return mWebviewBridge.shouldOverrideUrlLoading(view, url);
    }

    private static final class InstanceHolder {
        private static final WebViewBridgeManager INSTANCE = new WebViewBridgeManager();
    }
}
