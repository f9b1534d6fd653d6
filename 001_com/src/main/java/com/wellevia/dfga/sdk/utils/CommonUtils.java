package com.wellevia.dfga.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.appsflyer.AppsFlyerLib;
import com.wellevia.dfga.sdk.manager.SdkConfig;
import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.device.DeviceUtilsExtra;
import com.wellevia.framework.base.utils.CacheUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** The device's fields for DeviceInfo, and process figures for crash reports. "NULL" when unknown. */
public final class CommonUtils {
    /**
     * This placeholder stands for every unknown value; StringUtils.isNullOrEmpty treats it as
     * empty.
     */
    private static final String NULL = "NULL";

    private CommonUtils() {
    }

    /**
     * Maps null and "" to "NULL", so these getters never return an empty string.
     */
    private static String orNull(String s) {
        return StringUtils.isEmpty(s) ? NULL : s;
    }

    /** The advertising id: Google's overseas, the MIIT OAID on the mainland. */
    public static String getAdid(Context context, boolean overseas) {
        return orNull(overseas ? CacheUtils.getAdid(context) : CacheUtils.getMiitOAID(context));
    }

    /** Overseas AppsFlyer's id; on the mainland the MIIT AAID. */
    public static String getAfid(Context context, boolean overseas) {
        if (!overseas) {
            return orNull(CacheUtils.getMiitAAID(context));
        }
        try {
            // A runtime error from the attribution library gives "NULL" rather than aborting the
            // whole device info.
            return orNull(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        } catch (RuntimeException e) {
            return NULL;
        }
    }

    /** The manufacturer. */
    public static String getAdm(Context context) {
        return orNull(Build.MANUFACTURER);
    }

    /** The app's version and the SDK type the framework keeps. */
    public static String getExtraInfo(Context context) {
        return "ver=" + getAppVersion(context) + ";sdkType=" + orNull(CacheUtils.getSdkType(context));
    }

    public static String getAnid(Context context) {
        return orNull(DeviceUtilsExtra.getAndroidId(context));
    }

    /** The country. */
    public static String getCty(Context context) {
        // Uses the first configured locale. A locale without a country gives "NULL".
        return orNull(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /** The mobile carrier. */
    public static String getDc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? NULL : orNull(tm.getNetworkOperatorName());
    }

    /** The device id (IMEI, not readable by apps any more). */
    public static String getDid(Context context) {
        return orNull(DeviceUtilsExtra.getImei(context));
    }

    /** The model. */
    public static String getDmd() {
        return orNull(Build.MODEL);
    }

    /** The device's name. */
    public static String getDnm() {
        return orNull(Build.DEVICE);
    }

    /** The system's build. */
    public static String getDss() {
        return orNull(Build.DISPLAY);
    }

    /** The time of reading, in ms. */
    public static long getDt() {
        return System.currentTimeMillis();
    }

    /** The device's type. */
    public static String getDtp() {
        return "android";
    }

    /** The MIIT OAID (the mainland's idfa). */
    public static String getIdfa(Context context) {
        return orNull(DeviceUtils.getMiitOAID(context));
    }

    /** The first IPv4 address that is not the loopback. */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Four address bytes means IPv4, so IPv6 addresses are skipped. "First"
                    // follows the order the system lists interfaces in.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("getIp: " + e.getMessage());
        }
        return NULL;
    }

    /** The language. */
    public static String getLag(Context context) {
        // A BCP 47 tag, e.g. "en-US" or "zh-Hans-CN".
        return orNull(context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    /** The brand. */
    public static String getMbd() {
        return orNull(Build.BRAND);
    }

    /** The memory, in bytes. */
    public static String getMmr(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Total RAM as a decimal string, e.g. "3758096384" for 3.5 GiB.
        return String.valueOf(info.totalMem);
    }

    /** The network: wifi, mobile, ethernet or none. */
    public static String getNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the capabilities are null, which gives "none".
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "none";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            // Any other transport is reported as "ethernet".
            return "ethernet";
        } catch (RuntimeException e) {
            return NULL;
        }
    }

    /** The framework's device uuid, once it is made (after the advertising id is fetched). */
    public static String getNdid(Context context) {
        return orNull(DeviceUtils.getDeviceUUID(context));
    }

    public static String getOs() {
        // Gives e.g. "Android 14".
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The phone number (not readable by apps without a permission this app does not ask for). */
    public static String getPhn() {
        return NULL;
    }

    /** The screen, width x height in pixels. */
    public static String getRes(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Size in the current orientation, so rotating swaps the parts, e.g. "1080x2400" vs
        // "2400x1080".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The SoC. */
    public static String getSoc(Context context) {
        // SOC_MODEL exists only from API 31 (S); older systems fall back to the hardware name.
        return orNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE);
    }

    /** The wifi's name, without the quotes Android puts round it. */
    public static String getSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // "\"Home\"" becomes "Home"; quotes inside the name are removed too. Without location
            // permission Android gives "<unknown ssid>", which is kept as is.
            return orNull(ssid == null ? null : ssid.replace("\"", ""));
        } catch (RuntimeException e) {
            return NULL;
        }
    }

    /** The dfga udid from the advertising and AppsFlyer ids. */
    public static String getUdid(Context context, String adid, String afid) {
        // Ids that are empty or "NULL" are passed as null; note afid comes before adid.
        return orNull(DeviceUtils.getDfgaUdid(context, StringUtils.isNullOrEmpty(afid) ? null : afid,
                StringUtils.isNullOrEmpty(adid) ? null : adid));
    }

    /** The MIIT VAID. */
    public static String getVdid(Context context) {
        return orNull(CacheUtils.getMiitVAID(context));
    }

    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            // True as soon as an su file exists in one of these four directories.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInvalidMac(String mac) {
        // 02:00:00:00:00:00 is the fixed MAC that Android has returned to apps since 6.0.
        return StringUtils.isNullOrEmpty(mac) || "02:00:00:00:00:00".equals(mac);
    }

    public static String getCurrentTime() {
        // A new formatter each call, because SimpleDateFormat is not thread-safe; time is in the
        // local zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String getAppVersion(Context context) {
        try {
            return orNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return NULL;
        }
    }

    public static String getVmSize() {
        // The unit is included, e.g. "1234567 kB".
        return procValue("/proc/self/status", "VmSize:");
    }

    public static String getThreadCount() {
        return procValue("/proc/self/status", "Threads:");
    }

    public static String getMaxThreads() {
        // An empty key matches the first line; this file holds a single number.
        return procValue("/proc/sys/kernel/threads-max", "");
    }

    public static String getFdLimit() {
        // The rest of the line holds soft limit, hard limit and unit, e.g. "32768 32768 files".
        return procValue("/proc/self/limits", "Max open files");
    }

    public static String getCurrentFdNum() {
        String[] fds = new File("/proc/self/fd").list();
        // list returns null when the directory cannot be read.
        return fds == null ? NULL : String.valueOf(fds.length);
    }

    /** How events are written: kept in the event database (a setting may name another). */
    public static String getWriteEvent(Context context) {
        return SdkConfig.getWriteEvent(context);
    }

    /** The rest of the first line of a /proc file that starts with the key. */
    private static String procValue(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith(key)) {
                    return line.substring(key.length()).trim();
                }
            }
        } catch (Exception e) {
            Logger.e("read " + path + ": " + e.getMessage());
        }
        return NULL;
    }
}
