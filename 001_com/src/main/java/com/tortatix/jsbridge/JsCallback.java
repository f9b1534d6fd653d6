package com.tortatix.jsbridge;

/**
 * Receives one reply across the bridge: the page's answer to a native message, or the native
 * answer to a page's call.
 */
public interface JsCallback {
    void respond(String data);
}
