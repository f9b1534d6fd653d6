package com.sohu.inputmethod.voice.encrypt;

import java.util.Base64;

/**
 * Stand-in for the speech vendor's native encryptor of the device-info cookie (a JNI class shipped
 * with its .so files, in no registry). It does not encrypt: it writes the source as URL-safe
 * Base64, so that the S-COOKIE header stays plain ASCII text that the stand-in server can read.
 */
public class EncryptIMEInterface {
    private static EncryptIMEInterface instance;

    public static synchronized EncryptIMEInterface getInterface() {
        if (instance == null) {
            instance = new EncryptIMEInterface();
        }
        return instance;
    }

    /** Writes the encoded {@code source} into {@code out}; returns its length, or -1 if it doesn't fit. */
    public int encryptSource(byte[] source, byte[] out) {
        byte[] text = Base64.getUrlEncoder().withoutPadding().encode(source);
        if (text.length > out.length) {
            return -1;
        }
        System.arraycopy(text, 0, out, 0, text.length);
        return text.length;
    }

    public void destroy() {
        synchronized (EncryptIMEInterface.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
