package com.brimemex.onesdk.onesdkcore.util;

/** Stand-in for the OneSDK core's log: tagged lines to Android's log. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
