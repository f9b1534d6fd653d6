/*
 * Shows an announcement page in a web view. createView inflates the layout, injects the WebView
 * field, then configures the view and loads the announcement URL cached in SpCache. initData does
 * nothing, so the page keeps no state beyond its views and settings.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;

/**
 * 展示公告页面,通过WebView获取数据并加载URL
 */
public class FragmentAnnouncement extends BaseFragment {
    /**
     * WEB视图
     */
    @ViewMapping(str_ID = "ea_fragment_announcement_webview", type = "id")
    private WebView webView;
    /**
     * WEB设置
     */
    private WebSettings webSettings;
    /**
     * Fragment内容布局
     */
    private LinearLayout contentView;

    @Override
    protected void initData() {


    }

    /**
     * 初始化WebView
     */
    private void initWebView() {

        /* 设置WebView属性，能够执行javascript脚本 */
        webSettings = webView.getSettings();
        // Zoom is off, and the page is laid out on a wide viewport scaled to fit the screen width,
        // so it fits without the user zooming.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);

        // JavaScript is enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);

        //关闭web本地缓存
        webSettings.setDomStorageEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // 禁止webview加载缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 加载需要显示的网页
        Logger.info(SpCache.getAnnouncementUrl(mActivity));
        // The URL is read from SpCache each time the view is created, so a newly cached address
        // takes effect the next time the page opens.
        webView.loadUrl(SpCache.getAnnouncementUrl(mActivity));


    }

    @Override
    protected View createView(View rootView) {
        // Injection must run after inflation and before initWebView, which uses the injected
        // webView.
        prepareView();

        contentView = (LinearLayout) mActivity.getLayoutInflater().inflate(ResourceHelper
                .getLayout(mActivity, "ea_fragment_announcement"), null);

        ViewInjector.inject(this, contentView);

        initWebView();

        return contentView;
    }
}
