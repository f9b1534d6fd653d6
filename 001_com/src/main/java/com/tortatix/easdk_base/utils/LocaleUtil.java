package com.tortatix.easdk_base.utils;

/**
 * Maps a device language tag (DeviceInfo.getDeviceLanguage) to the language the SDK's pages use.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static String getAppLanguage(String deviceLanguage) {
        if (deviceLanguage == null || deviceLanguage.isEmpty()) {
            return "en";
        }
        String lang = deviceLanguage.replace('_', '-');
        if (lang.startsWith("zh")) {
            // E.g. "zh-Hans-CN" and "zh-CN" give "zh-CN"; "zh-HK" and bare "zh" give "zh-TW".
            return lang.contains("CN") || lang.contains("Hans") ? "zh-CN" : "zh-TW";
        }
        int dash = lang.indexOf('-');
        // E.g. "ja-JP" gives "ja".
        return dash > 0 ? lang.substring(0, dash) : lang;
    }
}
