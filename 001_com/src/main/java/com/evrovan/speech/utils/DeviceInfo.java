/*
 * Collects device and app details and joins them into a query string of single-letter keys.
 * buildQueryString stores the context and managers in static fields that getVersionName,
 * getScreenResolution and getNetworkType read later, so it must be called before those. System
 * properties are read through reflection, with the class and method looked up once and cached.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DeviceInfo {

	/**
	 * If the lookup fails, the fields stay null and each later call tries the lookup again.
	 */
	private static void initSystemProperties() {
		try {
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class.forName("android.os.SystemProperties");
				getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getSystemPropertyInt(String key, int defValue) {
		int ret = defValue;
		initSystemProperties();
		try {
			// getInt is static, so the class object passed as receiver is ignored. If the lookup
			// failed, the null method throws, the exception is caught and defValue is returned.
			ret = (Integer) getIntMethod.invoke(systemPropertiesClass, key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getVersionName() {
		String versionName;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			logDebug(e.toString());
			// A missing package gives null, which shows as "null" in the query string.
			return null;
		}
		return versionName;
	}

	/**
	 * Each call replaces the stored context and managers.
	 */
	public static String buildQueryString(Context context, TelephonyManager telephonyManager,
			ConnectivityManager connectivityManager) {
		DeviceInfo.context = context;
		DeviceInfo.telephonyManager = telephonyManager;
		DeviceInfo.connectivityManager = connectivityManager;

		logDebug("versionName:" + getVersionName());
		logDebug("sdkVersion:" + getSdkVersion());
		logDebug("sysResolution:" + getScreenResolution());
		logDebug("phoneType:" + getDeviceModel());
		logDebug("channel:" + getChannel());
		logDebug("imei:" + DeviceUuid.getUuid(context));
		logDebug("imsi:");
		logDebug("channelFirstInstalled:" + getChannelFirstInstalled());
		logDebug("networkType:" + getNetworkType());
		logDebug("randomID:" + generateRandomId());

		// The random id is not part of this string; appendRandomId adds it as the r parameter.
		return "a=" + DeviceInfo.getProtocolVersion()
				+ "&b=" + context.getPackageName()
				+ "&c=" + DeviceInfo.getVersionName() // version name
				+ "&d="
				+ "&e=" + "Android" // platform
				+ "&f=" + DeviceInfo.getSdkVersion() // sdk version
				+ "&g=" + "zh_CN"
				+ "&h=" + DeviceInfo.getScreenResolution()
				+ "&i=" + DeviceInfo.getDeviceModel()
				+ "&j=" + DeviceInfo.getChannel()
				+ "&k=" + DeviceUuid.getUuid(context) // device token(imei)
				+ "&l=" + "123"
				+ "&m=" + "460"
				+ "&n=" + "00"
				+ "&o=" + DeviceInfo.getChannelFirstInstalled()
				+ "&p=" + DeviceInfo.getNetworkType();
	}

	public static String appendRandomId(String query) {
		// A null query gives an empty string rather than an "&r=..." fragment on its own.
		if (query != null) {
			return query + "&r=" + generateRandomId();
		} else {
			return "";
		}
	}

	public static String getProtocolVersion() {
		return "2";
	}

	public static void logDebug(String log) {
	}

	public static int getSdkVersion() {
		return DeviceInfo.getSystemPropertyInt("ro.build.version.sdk", -1);
	}

	public static String getScreenResolution() {
		String resolution = null;
		Configuration mConfiguration = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// In landscape the two dimensions are swapped so the value reads as if in portrait: a
		// landscape display 1920 wide and 1080 high gives "1080x1920".
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			resolution = Integer.toString(dm.heightPixels) + "x" + Integer.toString(dm.widthPixels);
		} else {
			resolution = Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
		}
		return resolution;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getChannel() {
		return "";
	}

	public static String getChannelFirstInstalled() {
		return "";
	}

	/**
	 * Returns 0 when no manager was given and -1 when there is no active network. Otherwise it
	 * returns the ConnectivityManager type constant of the active network.
	 */
	public static int getNetworkType() {
		if (connectivityManager == null) {
			return 0;
		} else if (connectivityManager.getActiveNetworkInfo() != null) {
			return connectivityManager.getActiveNetworkInfo().getType();
		} else {
			logDebug("getNetworkType error!!!");
			return -1;
		}
	}

	/**
	 * The millisecond time is followed by a number from 0 to 9999 with no padding, so ids differ
	 * in length: a time of 1000 and a random of 42 give "100042".
	 */
	public static String generateRandomId() {
		//Generate Random Number
		int random = (int)(Math.random() * 10000);
		return String.valueOf(System.currentTimeMillis()) + String.valueOf(random);
	}

	private static Context context;
	private static TelephonyManager telephonyManager;
	private static ConnectivityManager connectivityManager;
	private static Class<?> systemPropertiesClass;
	private static Method getIntMethod;
}
