/*
 * Writes messages to logcat at info level, but only while the shared static flag printFalg is
 * true.
 */
package com.zenriza.pwrd.adsdk.util;

import android.util.Log;

public class  LogUtil {
	public static Boolean printFalg = true; //只有true的情况下才打印
	public static void myLog(String name,String message) {
		if(printFalg){
			Log.i(name, message);
		}
	}
	public static void debugLog(String message) {
		if(printFalg){
			String tag = "zenriza_sdk";
				Log.i(tag, message+"");
		}
	}
}
