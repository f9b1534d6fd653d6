/*
 * Reads and writes the SDK's persisted strings and the agreement flag in one private preferences
 * file, each key behind its own getter or setter. Every access goes through the application
 * context, so any screen's context sees the same values, and a missing string reads as "" instead
 * of null.
 */
package com.tortatix.easdk_lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellevia.framework.base.utils.CacheUtils;

/**
 * The SDK's stored values (one SharedPreferences file).
 */
public final class SpCache {
    private static final String FILE = "easdk_cache";

    private SpCache() {
    }

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Absent keys read as "", so a caller cannot tell a value that was never stored from a
        // stored empty one.
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply writes in the background but updates the in-memory copy at once, so a get right
        // after sees the value; a null value removes the key, which then reads as "".
        sp(context).edit().putString(key, value).apply();
    }

    /** The advertising id that the framework fetched and keeps (AdidHelper, CacheUtils). */
    public static String getAdId(Context context) {
        return CacheUtils.getAdid(context);
    }

    public static String getAfId(Context context) {
        return get(context, "af_id");
    }

    public static void saveAfId(Context context, String afId) {
        put(context, "af_id", afId);
    }

    /**
     * source, platform, channel and the two dfga values are only read in this class; until they
     * are stored they read as "".
     */
    public static String getSource(Context context) {
        return get(context, "source");
    }

    public static String getPlatform(Context context) {
        return get(context, "platform");
    }

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static String getDfgaUdidParam(Context context) {
        return get(context, "dfga_udid_param");
    }

    public static String getDfgaUdidExtra(Context context) {
        return get(context, "dfga_udid_extra");
    }

    public static String getUuid(Context context) {
        return get(context, "uuid");
    }

    public static void saveUuid(Context context, String uuid) {
        put(context, "uuid", uuid);
    }

    public static String getCustomServiceUrl(Context context) {
        return get(context, "custom_service_url");
    }

    public static void saveCustomServiceUrl(Context context, String url) {
        put(context, "custom_service_url", url);
    }

    public static String getAgreement(Context context) {
        return get(context, "agreement");
    }

    public static void saveAgreement(Context context, String url) {
        put(context, "agreement", url);
    }

    public static String getAnnouncementUrl(Context context) {
        return get(context, "announcement_url");
    }

    public static void saveAnnouncementUrl(Context context, String url) {
        put(context, "announcement_url", url);
    }

    /** When the user agreed to the user agreement (as the agreement page shows it). */
    public static String getAgreeTime(Context context) {
        return get(context, "agree_time");
    }

    public static void saveAgreeTime(Context context, String time) {
        put(context, "agree_time", time);
    }

    /** Whether the agreement is still to be shown before login. */
    public static void setAgreeFlag(Context context, boolean show) {
        // The stored boolean means "still show": true keeps the agreement in front of login, false
        // skips it.
        sp(context).edit().putBoolean("agree_flag", show).apply();
    }

    /** True until the user agrees (sdkLogin shows the agreement first). */
    public static boolean getAgreeFlag(Context context) {
        // Defaulting to true means a fresh install, or one whose data was cleared, shows the
        // agreement first.
        return sp(context).getBoolean("agree_flag", true);
    }

    public static void saveRecoverCode(Context context, String code) {
        put(context, "recover_code", code);
    }
}
