/*
 * Web page callback that sends page events to SdkEventBridge.logWebEvent and page messages to
 * showWebToast. Both use the application context from AppContext rather than a passed Context, and
 * page loads do nothing.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.ui.FragmentWebView;

public class WebLogCallback implements FragmentWebView.WebCallback {

    public WebLogCallback() {
    }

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
