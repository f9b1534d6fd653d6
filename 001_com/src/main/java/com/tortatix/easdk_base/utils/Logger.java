/*
 * Wraps android.util.Log with one shared tag and one debug flag, both static and process-wide. The
 * flag gates only log and its forwarders debug and logDebug; info, warn and error always print,
 * and logInfo and logError forward to them.
 */
package com.tortatix.easdk_base.utils;

import android.util.Log;

/**
 * The SDK's log: one tag for all messages. log and debug print only in debug mode.
 */
public final class Logger {
    /**
     * setTag changes the tag for every later message from any caller.
     */
    private static String tag = "EASdk";
    private static boolean debug = false;

    private Logger() {
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void log(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void logDebug(String msg) {
        log(msg);
    }

    public static void info(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
    }
}
