/*
 * Ignores the incoming data and answers a non-null callback with a fixed text.
 */
package com.tortatix.jsbridge;

public class DefaultResponseHandler implements JsHandler {
    @Override
    public void handle(String data, JsCallback jsCallback) {
        if (null != jsCallback) {
            jsCallback.respond("DefaultHandler response data");
        }

    }
}
