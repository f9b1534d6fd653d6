/*
 * A static logger that writes each message to Android's log at a matching priority and adds it to
 * the ConsoleManager console under a level name (debug, info, warn, error or verbose). The varargs
 * overloads join their parts with spaces before logging, and the one-argument forms use the tag
 * "PLog". init switches both outputs off or back on for every call.
 */
package com.brimemex.tool.console.log;

import android.util.Log;

import com.brimemex.tool.console.manager.ConsoleManager;

/**
 * Logs to Android's log and to the console (ConsoleManager), at the console's levels; init(false)
 * silences it.
 */
public class PLog {
    private static final String TAG = "PLog";
    /**
     * Starts true, so messages are logged even before init is called.
     */
    private static boolean sDebug = true;

    public static void init(boolean isDebug) {
        sDebug = isDebug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, "debug", tag, msg);
    }

    public static void d(String tag, Object... msg) {
        d(tag, join(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, "error", tag, msg);
    }

    public static void e(String tag, Object... msg) {
        e(tag, join(msg));
    }

    public static void i(String msg) {
        log(Log.INFO, "info", TAG, msg);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, "verbose", tag, msg);
    }

    public static void v(String tag, Object... msg) {
        v(tag, join(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, Object... msg) {
        log(Log.WARN, "warn", tag, join(msg));
    }

    /**
     * Puts one space between parts and none before the first, so ("id", 7) gives "id 7". A null
     * part appears as "null", and no parts give an empty string.
     */
    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            sb.append(i == 0 ? "" : " ").append(msg[i]);
        }
        return sb.toString();
    }

    /**
     * Both outputs are skipped together while debug is off. Only the Android log gets
     * String.valueOf(msg), so a null message reaches it as "null" while the console receives null.
     */
    private static void log(int priority, String level, String tag, String msg) {
        if (!sDebug) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        ConsoleManager.getInstance().addLog(tag, msg, level);
    }
}
