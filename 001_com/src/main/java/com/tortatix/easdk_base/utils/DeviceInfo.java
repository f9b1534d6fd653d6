/*
 * Reads device and app facts for the request header: locale tags, maker and model, app version
 * name and code, OS release, screen class and the Android id. The version and id lookups answer
 * with an empty string instead of failing. getDeviceType reads AppContext, so it answers "phone"
 * until AppContext.init has run.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device facts that go into the request header.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** Language and country of the JVM default locale, e.g. "zh-TW". */
    public static String getDeviceLanguage() {
        return toTag(Locale.getDefault());
    }

    /** Language and country of the context's configuration. */
    public static String getDeviceLanguage(Context context) {
        // Takes the configuration's first locale, falling back to the JVM default when the list is
        // empty.
        Configuration config = context.getResources().getConfiguration();
        return toTag(config.getLocales().isEmpty() ? Locale.getDefault() : config.getLocales().get(0));
    }

    /**
     * Only language and country are used: Locale("zh", "TW") gives "zh-TW", a locale without a
     * country such as "en" gives just "en", and a script is dropped.
     */
    private static String toTag(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static String getDeviceString() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionCode(Context context) {
        try {
            // The long version code as decimal text, e.g. 12 gives "12"; any exception from the
            // lookup gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "pad" on large screens, else "phone". */
    public static String getDeviceType() {
        Context context = com.tortatix.easdk_base.app.AppContext.getContext();
        // The mask keeps only the screen-size bits; the size constants rise with size, so both
        // LARGE and XLARGE pass the >= test.
        if (context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "pad";
        }
        return "phone";
    }

    /** The Android id. */
    public static String getAnid(Context context) {
        // A null id from the settings is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
