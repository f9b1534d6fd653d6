/*
 * Handles the server's reply to a submitted store receipt: it logs the reply, then forwards each
 * marked ad event to AdTrackerHub. A failed request only logs its code and message, and neither
 * path reports back to the game.
 */
package com.tortatix.easdk_lib.api.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.ad_statistics.AdTrackerHub;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LogDataBean;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;

import java.util.HashMap;

/**
 * The server's answer to a store receipt: each ad event that it marks to log (is_log 1) goes to
 * the ad tracker under its name, with its values as parameters.
 */
public class OrderReceiptCallback extends ServerCallback {

    public OrderReceiptCallback(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        // The tag is the context's string, the same key that EASdkPlatform.onDestroy passes to
        // RxDisposableManager.
        return callbackContext.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(Object result) {
        GoogleConfirmOrderBean confirm = (GoogleConfirmOrderBean) result;
        Logger.info("receipt confirmed: " + confirm);
        if (confirm == null || confirm.getLogData() == null) {
            return;
        }
        for (LogDataBean log : confirm.getLogData()) {
            if (log.getIsLog() != 1) {
                continue;
            }
            // The Gson round trip turns any value object into a plain map: numbers come back as
            // Double (5 becomes 5.0), and a null value gives null parameters.
            HashMap<String, Object> params = new Gson().fromJson(new Gson().toJson(log.getLogValue()), HashMap.class);
            try {
                AdTrackerHub.getInstance().trackEvent(log.getLogName(), params);
            } catch (IllegalArgumentException e) {
                Logger.error("receipt: the tracker refuses the event " + log.getLogName() + ": " + e.getMessage());
            }
        }
    }

    @Override
    protected void onError(int code, String msg) {
        Logger.error("receipt not confirmed: " + code + " " + msg);
    }
}
