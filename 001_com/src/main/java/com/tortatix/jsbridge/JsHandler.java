package com.tortatix.jsbridge;

/**
 * A native handler the page calls by name; it answers through the callback.
 */
public interface JsHandler {
    void handle(String data, JsCallback callback);
}
