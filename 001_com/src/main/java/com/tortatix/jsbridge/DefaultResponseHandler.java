package com.tortatix.jsbridge;

/**
 * Answers every call with the same fixed string and ignores the incoming data.
 */
public class DefaultResponseHandler implements JsHandler {
    @Override
    public void onResponse(String data, JsCallback jsCallback) {
        // A null callback is skipped, so the response is dropped silently.
        if (null != jsCallback) {
            jsCallback.onCallBack("DefaultHandler response data");
        }

    }
}
