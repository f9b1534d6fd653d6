/*
 * Behaves the same as WebLogCallback: events go to SdkEventBridge.logWebEvent and messages to
 * showWebToast, both with the application context from AppContext, and page loads do nothing.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.ui.FragmentWebView;

/**
 * 内嵌网页回调Toast类
 */
public class WebToastCallback implements FragmentWebView.WebCallback {


    @Override
    public void onPageLoaded(Context context) {

    }

    @Override
    public void onEvent(String event) {
        SdkEventBridge.logWebEvent(AppContext.getContext(), event);
    }

    @Override
    public void onMessage(String message) {
        SdkEventBridge.showWebToast(AppContext.getContext(), message);
    }

}
