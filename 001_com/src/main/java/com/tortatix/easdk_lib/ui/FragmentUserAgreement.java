/*
 * Shows the user agreement in a WebView and turns navigation to special URLs into decisions. A URL
 * containing "cancel" reports a login failure and cancels, one containing "agree" stores the
 * agreement time and moves to FragmentStartLogin, and one containing both "close" and "item" goes
 * back. initData reads the show-only flag from the arguments, and initWebView uses it to pick the
 * URL to load, so the flag must be set before onCreateView builds the view. In show-only mode a
 * dialog shows the stored agreement time, load errors are not surfaced and back goes to the base
 * class. Otherwise back is ignored, and load failures escalate from a reload button to a dialog.
 */
package com.tortatix.easdk_lib.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.SdkCore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentUserAgreement extends BaseFragment {

    @ViewMapping(str_ID = "ea_fragment_user_agreement_webview", type = "id")
    private WebView webView;

    @ViewMapping(str_ID = "ea_webview_progressbar", type = "id")
    private ProgressBar progressBar;

    @ViewMapping(str_ID = "ea_agreement_reload_btn", type = "id")
    private Button reloadButton;

    /**
     * Read from the "extra_only_show" argument. True means the page is only displayed: there is no
     * load-error handling, the reload click does not reload, and back goes to the base class.
     */
    private boolean onlyShow;
    /**
     * Set once the reload button has been shown after a load failure and never reset, so every
     * later failure goes to the dialog instead.
     */
    private boolean reloadShown = false;
    private WebSettings webSettings;

    private RelativeLayout rootLayout;

    @Override
    protected View onCreateView(View view) {

        // Alpha 150 of 255 gives a partly transparent black status bar.
        setStatusBarColor(Color.argb(150, 0, 0, 0));
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_user_agreement"), null);

        ViewInjector.inject(this, rootLayout);

        initWebView();

        return rootLayout;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean returns false when the key is missing, so a bundle without the flag means
            // the full agreement flow.
            onlyShow = bundle.getBoolean("extra_only_show");
        }
    }

    private void initWebView() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In show-only mode a click only hides the button and does not reload.
                if (!onlyShow) webView.loadUrl(SpCache.getAgreement(activity));
                reloadButton.setVisibility(View.GONE);
            }
        });

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Passwords and form data typed into the page are not kept by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // With no cache and no DOM storage, each load fetches the page from the network again, so
        // a changed agreement text shows on the next load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(false);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.info("FragmentUserAgreement" + "onLoadResource  =  " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE rather than GONE, so the bar keeps its place in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error("FragmentUserAgreement" + "onReceivedError  =  " + errorCode + "   " + description + "   " + failingUrl);
                // Routed through showLoadError, which counts failures through reloadShown.
                showLoadError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Logger.info("FragmentUserAgreement" + "onReceivedHttpAuthRequest  =  " + host + "   " + realm + "   ");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger.error("FragmentUserAgreement" + "onReceivedHttpError");
                // A missing image or icon of the loaded agreement is no load error of the page.
                if (request.isForMainFrame()) {
                    showLoadError();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded
                handler.cancel();
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.info("FragmentUserAgreement" + "重新复写的url = " + request.getUrl());
                // Runs for every resource the page requests, images and scripts included, and off
                // the main thread; the agree branch logs which thread it is on. Matching is by
                // substring and checked in order, so a URL holding both "cancel" and "agree"
                // counts as cancel.
                if (request.getUrl().toString().contains("cancel")) {
                    Logger.info("FragmentUserAgreement 取消协议 ");
                    if (SdkCore.getInstance().getLoginCallback() != null) {
                        SdkCore.getInstance().getLoginCallback().onLoginFail();
                    }
                    cancelAgreement();
                } else if (request.getUrl().toString().contains("agree")) {
                    Logger.info("FragmentUserAgreement 同意协议 " + (Looper.myLooper() == Looper.getMainLooper()));
                    SpCache.setAgreeFlag(getActivity(), false);
                    saveAgreeTime();
                    switchFragment(FragmentStartLogin.class, null, 1);
                } else if (request.getUrl().toString().contains("close") && request.getUrl().toString().contains("item")) {
                    goBack();
                }
                // Returning the default response lets the request load as usual, even after a
                // decision branch has run.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("FragmentUserAgreement" + "shouldOverrideUrlLoading url = " + url);
                // Same routing as shouldInterceptRequest, for link navigation. Because true is
                // always returned, the WebView never navigates on its own, and any other URL is
                // loaded explicitly in the else branch.
                if (url.toString().contains("cancel")) {
                    Logger.info("FragmentUserAgreement 取消协议 ");
                    if (SdkCore.getInstance().getLoginCallback() != null) {
                        SdkCore.getInstance().getLoginCallback().onLoginFail();
                    }
                    cancelAgreement();
                } else if (url.toString().contains("agree")) {
                    Logger.info("FragmentUserAgreement 同意协议 " + (Looper.myLooper() == Looper.getMainLooper()));
                    SpCache.setAgreeFlag(getActivity(), false);
                    saveAgreeTime();
                    switchFragment(FragmentStartLogin.class, null, 1);
                } else if (url.toString().contains("close") && url.toString().contains("item")) {
                    goBack();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                //图标
                Logger.info("onReceivedIcon  =  " + icon);
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An error page title clears history and cache
                Logger.info("onReceivedTitle  =  " + title);
                if (!TextUtils.isEmpty(title)) {
                    // For example, a title "404 Not Found" contains "404", so history and cache
                    // are cleared. super is called only for an empty title.
                    if (title.contains("400") || title.contains("404") || title.contains("502")) {
                        webView.clearHistory();
                        webView.clearCache(true);
                    }
                } else {
                    super.onReceivedTitle(view, title);
                }
            }



        });

        if (onlyShow) {
            // Show-only mode appends a fixed type query to the stored agreement URL before loading
            // it.
            webView.loadUrl(SpCache.getAgreement(activity) + "?type=setpage");
            Logger.info("FragmentUserAgreement" + "agree time = " + SpCache.getAgreeTime(getActivity()));
            // When no time is stored, as before the first agree, no dialog appears.
            if (!TextUtils.isEmpty(SpCache.getAgreeTime(getActivity()))) {
                new AlertDialog.Builder(getActivity()).setTitle(ResourceHelper.getString(getActivity(), "ea_lib_alert_title"))
                        .setMessage(String.format(Locale.getDefault(),
                                ResourceHelper.getString(getActivity(), "ea_lib_agree_watch_alert_text"), SpCache.getAgreeTime(getActivity())))
                        .setPositiveButton(ResourceHelper.getString(getActivity(), "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                            // AlertDialog closes itself on a button click, so this empty handler
                            // only dismisses it. With setCancelable(false) this button is the only
                            // way out.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            webView.loadUrl(SpCache.getAgreement(activity));
        }
    }

    private void saveAgreeTime() {
        // The pattern gives year-month-day and 24-hour time in the default locale. The saved
        // string is what the show-only dialog later formats into its message.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SpCache.saveAgreeTime(getActivity(), String.valueOf(format.format(new Date(System.currentTimeMillis()))));
        Logger.info("FragmentUserAgreement" + "agree time = " + format.format(new Date(System.currentTimeMillis())));
    }

    // The first load failure shows the reload button, later ones show a dialog
    private void showLoadError() {
        // Show-only mode shows neither the reload button nor the dialog when a load fails.
        if (onlyShow)
            return;
        if (!reloadShown) {
            reloadButton.setVisibility(View.VISIBLE);
            reloadShown = true;
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage(ResourceHelper.getString(getActivity(), "ea_lib_agreement_load_fail"))
                    .setPositiveButton(ResourceHelper.getString(getActivity(), "ea_lib_agreement_retry"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry loads the plain agreement URL. reloadShown stays set, so
                            // another failure shows this dialog again.
                            webView.loadUrl(SpCache.getAgreement(activity));
                        }
                    })
                    .setNeutralButton(ResourceHelper.getString(getActivity(), "ea_lib_agreement_skip"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skipping goes to the login screen without saving an agreement time.
                            switchFragment(FragmentStartLogin.class, null, 1);
                        }
                    })
                    .setNegativeButton(ResourceHelper.getString(getActivity(), "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports a failed login before cancelling the agreement, the
                            // same steps the cancel URL takes.
                            SdkCore.getInstance().getLoginCallback().onLoginFail();
                            cancelAgreement();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back reaches the base handling only in show-only mode. In the agreement flow it is
        // swallowed, so the user leaves through the page's agree, cancel or close links or through
        // the error dialog.
        if (onlyShow)
            super.onBackPressed();
    }
}
