package com.tortatix.easdk_base.utils;

import java.net.URLDecoder;

/**
 * Makes the logged headers readable: the SDK header value travels URL-encoded (HTTP header
 * values must be ASCII), so the log shows it decoded as well.
 */
public final class HeaderDecoder {
    private HeaderDecoder() {
    }

    public static String decode(String headers) {
        try {
            return URLDecoder.decode(headers, "UTF-8");
        } catch (Exception e) {
            // Text that is not valid URL encoding, such as a stray "%", is logged as it is.
            return headers;
        }
    }
}
