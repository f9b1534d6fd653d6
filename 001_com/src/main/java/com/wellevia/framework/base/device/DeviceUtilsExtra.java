package com.wellevia.framework.base.device;

import android.content.Context;
import android.provider.Settings;

import com.wellevia.framework.base.utils.CacheUtils;

public final class DeviceUtilsExtra {
    private DeviceUtilsExtra() {
    }

    /** The IMEI is not readable by apps since Android 10, and this app does not ask for it. */
    public static String getImei(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID can come back null here.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers always get a string, empty when the id is absent.
        return id == null ? "" : id;
    }

    public static String getCoreMiitErrorCode(Context context) {
        // Reads the stored MIIT error code; the empty string when none was saved.
        return CacheUtils.getCoreMiitErrorCode(context);
    }

    /** The cached device id, without generating one. */
    public static String getExistDeviceUUID(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }
}
