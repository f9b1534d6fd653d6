/*
 * Contract for one kind of web-page request. run gets the context, the raw request string, a
 * callback for the JSON reply and an optional handler. DEFAULT serves request kinds that have no
 * action of their own.
 */
package com.tortatix.easdk_lib.activity.jsaction;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.activity.JsResponses;
import com.tortatix.easdk_lib.activity.handler.JsHandler;
import com.tortatix.easdk_lib.activity.handler.JsHandlerCallback;

public interface JsAction {
    /**
     * Implementations reply through resultCallBack; jsHandler may be null.
     */
    void run(Context context, String jsStr, ResultCallBack resultCallBack, @Nullable JsHandler jsHandler);

    // Fallback: hands the request to the handler if there is one, otherwise reports an error
    JsAction DEFAULT = (context, jsStr, resultCallBack, jsHandler) -> {
        Logger.log("no implemented action, use default");
        // The handler's reply string is passed to the callback unchanged, so the handler must
        // produce the full response itself.
        if (jsHandler != null) {
            jsHandler.handle(jsStr, new JsHandlerCallback() {
                @Override
                public void onResponse(String data) {
                    resultCallBack.onResult(data);
                }
            });
        } else {
            // Without a handler the caller still gets a reply, an error saying "not implemented".
            resultCallBack.onResult(JsResponses.error("not implemented"));
        }
    };
}
