/*
 * Stacks a full-size WebView, with JavaScript and DOM storage on, under a full-size white
 * NetErrorView. The client subclass tracks whether the main frame failed since the last page
 * start. An error shows the error view, a finish without failure hides it, and every event also
 * reaches the bridge through BridgeWebViewClient. The error view's reload reloads the WebView, and
 * its close runs the closeAction the owner passed in.
 */
package com.tortatix.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brimemex.tool.console.manager.ScreenManager;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;

/**
 * The page's view: the WebView, its events forwarded to the bridge, and over it the network-error
 * view when the page fails to load (reload, or close the page).
 */
public class ActivityWebLayout extends FrameLayout {
    private final WebView mWebView;
    private final NetErrorView mErrorView;
    /**
     * Set by a main-frame error and cleared at each page start. onPageFinished also fires after a
     * failed load, and this flag keeps it from hiding the error view then.
     */
    private boolean mLoadFailed;

    @SuppressLint("SetJavaScriptEnabled")
    public ActivityWebLayout(Context context, final Runnable closeAction) {
        super(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Each override does its own work and also calls super, which forwards the event to the
        // bridge. mErrorView is assigned further down, but these callbacks only read it once a
        // page loads.
        mWebView.setWebViewClient(new BridgeWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadFailed = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mLoadFailed) {
                    // INVISIBLE hides the error view but keeps its layout, letting the WebView
                    // underneath show.
                    mErrorView.setVisibility(INVISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are only forwarded; only a
                // main-frame failure marks the load as failed.
                if (request.isForMainFrame()) {
                    mLoadFailed = true;
                    mErrorView.show(-1, true);
                }
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ScreenManager.getInstance().init(context);
        mErrorView = new NetErrorView(context);
        // An opaque white background hides the failed WebView underneath.
        mErrorView.setBackgroundColor(0xFFFFFFFF);
        mErrorView.setListener(new NetErrorView.ErrorActionListener() {
            @Override
            public void onReload() {
                mWebView.reload();
            }

            @Override
            public void onErrorClose() {
                closeAction.run();
            }
        });
        // Added after the WebView, so the error view draws on top of it.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    /** Hands the page's events to the bridge (WebViewBridgeManager), which must be initialised. */
    public static class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewBridgeManager.getInstance().onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewBridgeManager.getInstance().onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            WebViewBridgeManager.getInstance().onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The bridge's answer decides whether the WebView loads the url itself; true means the
            // bridge took it.
            return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, request);
        }

        /**
         * The String overload serves older API levels, which don't call the request overload, so
         * both routes reach the bridge.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebViewBridgeManager.getInstance().shouldOverrideUrlLoading(view, url);
        }
    }
}
