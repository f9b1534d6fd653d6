/*
 * Writes debug messages to Android's log under one fixed tag; a null message is logged as "null".
 */
package com.wellevia.framework.base.log;

import android.util.Log;

public final class BaseLogUtil {
    private BaseLogUtil() {
    }

    public static void d(String msg) {
        Log.d("BaseFramework", String.valueOf(msg));
    }
}
