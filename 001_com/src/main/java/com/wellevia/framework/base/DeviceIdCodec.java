package com.wellevia.framework.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The stored form of a generated device id: URL-safe Base64 of its UTF-8 bytes, no padding, so
 * that any source id (advertising id, OAID, Android id, random hex) is one plain token.
 */
public final class DeviceIdCodec {
    private DeviceIdCodec() {
    }

    public static String encode(String id) {
        // null gives "" rather than throwing.
        if (id == null) {
            return "";
        }
        // Example: "ab" becomes "YWI" with the "=" dropped; "-" and "_" replace "+" and "/".
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
