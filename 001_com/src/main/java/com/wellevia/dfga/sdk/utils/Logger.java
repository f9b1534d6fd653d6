/*
 * Wraps android.util.Log under one tag. d and v print only while debug mode is on, while i and e
 * always print.
 */
package com.wellevia.dfga.sdk.utils;

import android.util.Log;

import java.util.Locale;

/** The SDK's log (tag "DfgaSDK"); debug and verbose lines only in debug mode. */
public final class Logger {
    private static final String TAG = "DfgaSDK";
    /**
     * volatile, so a setDebugMode call on one thread takes effect for logging on other threads.
     */
    private static volatile boolean debugMode;

    private Logger() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String format, Object... args) {
        if (debugMode) {
            // Formatting runs only in debug mode, so disabled calls skip its cost; Locale.US keeps
            // digits ASCII.
            Log.d(TAG, String.format(Locale.US, format, args));
        }
    }

    public static void v(String msg) {
        if (debugMode) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
