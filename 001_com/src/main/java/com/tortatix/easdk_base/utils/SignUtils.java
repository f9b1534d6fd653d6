package com.tortatix.easdk_base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's request signs: the MD5 of the signed text, in lower-case hex.
 */
public final class SignUtils {
    private SignUtils() {
    }

    /**
     * Encodes the text as UTF-8, hashes it with MD5 and writes each byte as two hex digits.
     */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads it, e.g. -1 gives "ff" and
                // 10 gives "0a"; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
