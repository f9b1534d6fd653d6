/*
 * Keeps each of the framework's ids as a string under its own key in one private preferences file.
 * Every getter and setter pair goes through the private get and put helpers, and both reach the
 * file through sp. A key that was never written reads as an empty string, never null. A write is
 * applied in the background, but reads in the same process see the new value at once.
 */
package com.wellevia.framework.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The framework's stored device ids (one SharedPreferences file).
 */
public final class CacheUtils {
    private static final String FILE = "wellevia_base_cache";

    private CacheUtils() {
    }

    private static String get(Context context, String key) {
        // The default of "" means callers can test for a missing id with isEmpty instead of a null
        // check.
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply does not block or report a disk failure; a null value removes the key, so it reads
        // back as "".
        sp(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences sp(Context context) {
        // Going through the application context means that any context passed in, whether an
        // activity or a service, reaches the same file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getAdid(Context context) {
        return get(context, "adid");
    }

    public static void setAdid(Context context, String adid) {
        put(context, "adid", adid);
    }

    public static String getMiitOAID(Context context) {
        return get(context, "miit_oaid");
    }

    public static void setMiitOAID(Context context, String oaid) {
        put(context, "miit_oaid", oaid);
    }

    public static String getMiitVAID(Context context) {
        return get(context, "miit_vaid");
    }

    public static void setMiitVAID(Context context, String vaid) {
        put(context, "miit_vaid", vaid);
    }

    public static String getMiitAAID(Context context) {
        return get(context, "miit_aaid");
    }

    public static void setMiitAAID(Context context, String aaid) {
        put(context, "miit_aaid", aaid);
    }

    public static String getCoreMiitErrorCode(Context context) {
        return get(context, "miit_error_code");
    }

    public static void setCoreMiitErrorCode(Context context, String code) {
        put(context, "miit_error_code", code);
    }

    public static String getSdkType(Context context) {
        return get(context, "sdk_type");
    }

    public static void setSdkType(Context context, String sdkType) {
        put(context, "sdk_type", sdkType);
    }

    public static String getNdid(Context context) {
        return get(context, "ndid");
    }

    public static void setNdid(Context context, String ndid) {
        put(context, "ndid", ndid);
    }

    public static String readDeviceId(Context context) {
        return get(context, "device_id");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        put(context, "device_id", deviceId);
    }
}
