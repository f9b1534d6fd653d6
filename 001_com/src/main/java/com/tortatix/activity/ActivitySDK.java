package com.tortatix.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.jsbridge.WebViewBridgeManager;
import com.tortatix.activity.session.ActivitySession;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.widget.ActivityWebLayout;

/**
 * Entry of the web-activity SDK. A page is either shown by the SDK (init with the host's
 * screen: ActivityDialog, whose calls the SDK answers) or in the host's own WebView (init with
 * it: the host's OnJsActionListener answers). The game's host screen releases it when it is
 * destroyed.
 */
public class ActivitySDK {
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    private boolean mInitialized;
    private ActivityDialog mDialog;

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    /** Opens config.mUrl in the SDK's page over the activity. */
    public void init(Activity activity, ActivityConfig config) {
        // Any previous page and bridge are dropped first, so only one is active at a time.
        release();
        LogUtils.init(config.mDebug);
        mDialog = new ActivityDialog(activity, config);
        // The bridge is ready before the dialog shows and the page loads, so calls made during the
        // first load find it.
        WebViewBridgeManager.getInstance().init(mDialog.getWebView(), config, new ActivitySession(mDialog));
        mInitialized = true;
        mDialog.show();
        mDialog.getWebView().loadUrl(config.mUrl);
    }

    /** Joins the bridge to the host's own WebView; the host loads its page. */
    public void init(WebView webView, ActivityConfig config) {
        release();
        LogUtils.init(config.mDebug);
        // Replaces any WebViewClient the host had set.
        webView.setWebViewClient(new ActivityWebLayout.BridgeWebViewClient());
        // No session here: no SDK dialog stands behind this page.
        WebViewBridgeManager.getInstance().init(webView, config, null);
        mInitialized = true;
    }

    /** Frees what the web activities hold (the page closes); nothing is held until one is opened. */
    public void release() {
        // Each part is freed only when held, so release can be called any number of times.
        if (mInitialized) {
            mInitialized = false;
            WebViewBridgeManager.getInstance().release();
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
