/*
 * Handles the personal-centre request from the web page. It opens the platform's personal home
 * screen with the flag true, then replies with success and an empty payload.
 */
package com.tortatix.easdk_lib.activity.jsaction;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.activity.JsResponses;
import com.tortatix.easdk_lib.activity.handler.JsHandler;

/**
 * 打开个人中心协助
 */
public class PersonHomeAction implements JsAction {

    @Override
    public void run(Context context, String jsStr, ResultCallBack resultCallBack, @Nullable JsHandler jsHandler) {
        EASdkPlatform.getInstance().startPersonHome(context, true);
        // Success is sent right after the start call returns and carries no result from the screen
        // itself.
        resultCallBack.onResult(JsResponses.success(""));
    }
}
