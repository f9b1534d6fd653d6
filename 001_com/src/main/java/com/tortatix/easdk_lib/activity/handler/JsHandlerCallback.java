package com.tortatix.easdk_lib.activity.handler;

/** Takes the game's answer to the page. */
public interface JsHandlerCallback {
    /**
     * data is the game's answer text for the page.
     */
    void onResponse(String data);
}
