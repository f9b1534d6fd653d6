/*
 * Web page callback that only reports, through SdkEventBridge, that the privacy page was shown
 * once it loads; page events and messages are ignored.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;

import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.ui.FragmentWebView;

public class PrivacyWebCallback implements FragmentWebView.WebCallback{
    @Override
    public void onPageLoaded(Context context) {
        SdkEventBridge.onPrivacyPageShown(context);
    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onMessage(String message) {

    }
}
