/*
 * Static facade over PLog. Each method forwards its arguments to the PLog call of the matching
 * level, so callers depend on this class rather than on the library. init hands the debug flag to
 * PLog. The long names debug, error, info, warn and verbose are aliases for d, e, i, w and v.
 */
package com.tortatix.activity.utils;

import com.brimemex.tool.console.log.PLog;

public class LogUtils {
	public static void init(boolean isDebugVersion) {
		PLog.init(isDebugVersion);
	}

	public static void e(String param) {
		PLog.e(param);
	}

	public static void e(String tag, String msg) {
		PLog.e(tag, msg);
	}

	/**
	 * The varargs array is passed on as it is. A call with a tag and a single String picks the
	 * (String, String) overload instead.
	 */
	public static void e(String tag, Object... msg) {
		PLog.e(tag, msg);
	}

	public static void d(String param) {
		PLog.d(param);
	}

	public static void d(String tag, String msg) {
		PLog.d(tag, msg);
	}

	public static void d(String tag, Object... msg) {
		PLog.d(tag, msg);
	}

	public static void i(String param) {
		PLog.i(param);
	}

	public static void v(String param) {
		PLog.v(param);
	}

	public static void v(String tag, String msg) {
		PLog.v(tag, msg);
	}

	public static void v(String tag, Object... msg) {
		PLog.v(tag, msg);
	}

	public static void w(String param) {
		PLog.w(param);
	}

	public static void w(String tag, Object... msg) {
		PLog.w(tag, msg);
	}

	public static void debug(String param) {
		PLog.d(param);
	}

	public static void debug(String tag, String msg) {
		PLog.d(tag, msg);
	}

	public static void debugWithTag(String tag, String msg) {
		PLog.d(tag, msg);
	}

	public static void error(String param) {
		PLog.e(param);
	}

	public static void error(String tag, String msg) {
		PLog.e(tag, msg);
	}

	public static void info(String param) {
		PLog.i(param);
	}

	/**
	 * Unlike debugWithTag, this joins the tag into the message text and sends it through the
	 * untagged PLog.i call.
	 */
	public static void infoWithTag(String tag, String msg) {
		PLog.i(tag + ": " + msg);
	}

	public static void warn(String param) {
		PLog.w(param);
	}

	public static void verbose(String param) {
		PLog.v(param);
	}
}
