/*
 * Shows the customer-service web page inside a WebView and routes the page's back navigation and
 * image uploads through the host activity. createView inflates the layout, injects the annotated
 * views, then initWebView configures the WebView, installs its clients, loads the URL from
 * buildServiceUrl and wires the listeners. That URL is the cached service address plus game,
 * player, role and device query values and a signature. When the page asks for a file, its
 * callback is kept in filePathCallbacks, openFileChooser launches a picker with request code
 * 10009, and onActivityResult hands the pick back and clears the callback.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.DeviceInfo;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.SignUtils;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.utils.DeviceIdUtil;

public class FragmentCustomService extends BaseFragment {

    @ViewMapping(str_ID = "ea_fragment_custom_service_webview", type = "id")
    private WebView webView;
    @ViewMapping(str_ID = "ea_pay_delete", type = "id")
    private ImageButton deleteButton;//删除图标
    @ViewMapping(str_ID = "ea_webview_progressbar", type = "id")
    private ProgressBar progressBar;
    @ViewMapping(str_ID = "ea_customer_service_error", type = "id")
    private TextView errorText;//网络错误提示
    private WebSettings webSettings;

    private ConstraintLayout rootView;

    /**
     * Must run after ViewInjector.inject, since every step dereferences the injected views; the
     * clients are installed before loadUrl so the first page's start, progress and errors already
     * reach them.
     */
    private void initWebView() {
        webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript is on, while cache, DOM storage and saved form data and passwords are off, so
        // each visit fetches the page afresh and keeps no form input between visits.
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);//不缓存数据
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE rather than GONE, which matters to the back-key handler: its GONE
                // check only matches after the handler itself has hidden the bar.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing shows the error; a missing image or icon doesn't.
                if (request.isForMainFrame()) {
                    errorText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the page's callback for onActivityResult; returning true commits to
                // calling it exactly once, with null on cancel, so the page's file input is not
                // left waiting.
                filePathCallbacks = filePathCallback;
                FragmentCustomService.this.openFileChooser();
                return true; // 返回true表示已处理
            }
        });
        Logger.debug("FragmentCustomService---custom_service_url: " + buildServiceUrl());
        webView.loadUrl(buildServiceUrl());
        initListeners();
    }

    private void initListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Back presses arrive here while the WebView has focus, which it takes in initWebView.
        // Only ACTION_DOWN is handled, so one press acts once and not again on key-up.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
                        // A back press during a load only hides the bar and re-enables clicks,
                        // consuming the key without navigating.
                        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                            webView.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            return true;
                        } else {
                            // With history, the bar is shown and clicks are blocked only if the
                            // bar was GONE, then the page steps back; after a finished load the
                            // bar is INVISIBLE, so only onPageStarted for the previous page shows
                            // it again.
                            if (webView.canGoBack()) { // 表示按返回键，如果webview不是首页，就返回，如果是首页，就关闭
                                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                                    webView.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                webView.goBack(); // 后退
                                return true;
                            } else {
                                // At the first page the fragment leaves, but the key is still
                                // returned as unhandled (false).
                                navigateBack();
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected View createView(View parentView) {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = (ConstraintLayout) inflater.inflate(ResourceHelper.getLayout(activity, "ea_fragment_custom_service"), null);
        ViewInjector.inject(this, rootView);
        initWebView();
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // This back path skips the progress-bar handling of the key listener: it steps back
        // through history, and at the first page calls exit() rather than navigateBack().
        if (webView.canGoBack()) { // 表示按返回键
            webView.goBack(); // 后退
        } else {
            exit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("requestCode:" + requestCode + " resultCode:" + resultCode);
        // 10009 must match the request code used in openFileChooser; other request codes are
        // ignored.
        if (requestCode == 10009) {
            if (null == intent) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }
                // No intent means nothing was picked; null tells the page the pick was cancelled,
                // and clearing the field lets the next chooser request store a fresh callback.
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (null == filePathCallback) {
                    return;
                }
                Uri result = resultCode != Activity.RESULT_OK ? null : intent.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            } else {
                if (null == filePathCallbacks) {
                    return;
                }
                // parseResult converts the result code and intent into the Uri array the page
                // expects.
                filePathCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallbacks = null;
            }

        }
    }

    private ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser and held until onActivityResult answers the page; null when no pick
     * is pending.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Each value falls back to "0" when its source is missing: before a role is chosen the URL
     * carries roleId=0, roleName=0 and serverId=0, and before login playerId=0. The sign covers
     * only gameid, playerId, roleId and serverId, concatenated in that order with a fixed key, so
     * roleName and the device fields are not part of it.
     */
    private String buildServiceUrl() {
        RoleInfoBean bean = SdkCore.getInstance().getRoleInfo();
        PlayerLoginResultBean loginResultBean = SdkCore.getInstance().getPlayerLoginResult();
        String appId = String.valueOf(SdkCore.getInstance().getGameId());
        String vc = DeviceInfo.getVersionCode(activity);
        String ndid = DeviceIdUtil.getDeviceUuidFallback(activity);
        String udid = DeviceIdUtil.getDfgaUdid(activity);
        String devicesys = "Android" + DeviceInfo.getPhoneSystemVersion();
        String device_string = DeviceInfo.getDeviceString();
        String gameServerId = bean == null ? "0" : bean.getGameServerId();
        String gameRoleId = bean == null ? "0" : bean.getGameRoleId();
        String gameRoleName = bean == null ? "0" : bean.getGameRoleName();
        String playId = loginResultBean == null ? "0" : loginResultBean.getPlayerId();
        // Each value is encoded as a query value, so a role name with spaces, '&' or '#' stays one
        // value; the sign is made from the values themselves.
        return SpCache.getCustomServiceUrl(activity) +
                "?gameid=" + Uri.encode(appId) +
                "&playerId=" + Uri.encode(playId) +
                "&roleId=" + Uri.encode(gameRoleId) +
                "&roleName=" + Uri.encode(gameRoleName) +
                "&serverId=" + Uri.encode(gameServerId) +
                "&sdkVersion=6.5.7" +
                "&versionCode=" + Uri.encode(vc) +
                "&ndid=" + Uri.encode(ndid) +
                "&udid=" + Uri.encode(udid) +
                "&devicesys=" + Uri.encode(devicesys) +
                "&device_string=" + Uri.encode(device_string) +
                "&sign=" + SignUtils.sign(appId + playId + gameRoleId + gameServerId + "YOUR_SIGN_KEY");
    }


    /**
     * Asks for one openable image from any app that offers content; the chooser title is fixed
     * English text, and the result is matched in onActivityResult by request code 10009.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i,
                "Image Chooser"), 10009);
    }
}
