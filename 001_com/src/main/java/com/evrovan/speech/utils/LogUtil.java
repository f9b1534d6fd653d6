/*
 * Wraps Android logging behind one switch. Debug and error messages go out only while debugging is
 * enabled, which starts true, and each one is prefixed with the current filter string.
 */
package com.evrovan.speech.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log control
 */
public class LogUtil {

	private static boolean debugEnabled = true;

	private static String filter = "-->";

	public static String getFileter() {
		return filter;
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static void log(String str) {
		// Empty or null messages are dropped before the switch is checked.
		if (TextUtils.isEmpty(str))
			return;
		if (debugEnabled)
			Log.d("Sogou Speech", filter + str);
	}

	public static void loge(String str) {
		if (TextUtils.isEmpty(str))
			return;
		if (debugEnabled)
			Log.e("Sogou Speech", filter + str);
	}

	public static void setDebug(boolean debug) {
		debugEnabled = debug;
	}

	public static void setFileter(String fileter) {
		LogUtil.filter = fileter;
	}

}
