package com.tortatix.easdk_lib.activity.handler;

/** The game's own answer to a page's call that no SDK action handles. */
public interface JsHandler {
    /**
     * jsStr is the page's raw call; the answer goes back through callback.
     */
    void handle(String jsStr, JsHandlerCallback callback);
}
