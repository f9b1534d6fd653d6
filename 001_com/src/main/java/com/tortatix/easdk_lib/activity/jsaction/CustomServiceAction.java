/*
 * Handles the customer-service request from the web page. It opens the platform's customer-service
 * screen, then replies with success and an empty payload.
 */
package com.tortatix.easdk_lib.activity.jsaction;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.activity.JsResponses;
import com.tortatix.easdk_lib.activity.handler.JsHandler;

/**
 * 打开客服协助
 */
public class CustomServiceAction implements JsAction {

    @Override
    public void run(Context context, String jsStr, ResultCallBack resultCallBack, @Nullable JsHandler jsHandler) {
        EASdkPlatform.getInstance().startCustomService(context);
        // Success is sent right after the start call returns and carries no result from the screen
        // itself.
        resultCallBack.onResult(JsResponses.success(""));
    }
}
