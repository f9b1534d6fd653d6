/*
 * Gathers hardware and runtime figures into one shared string map. Static figures, such as disk,
 * sensors, the hooking-framework check, three installed apps, GPU and CPU, are filled only while
 * the map is empty, so only on the first collect. Dynamic figures, such as memory, battery,
 * charging, temperature, received traffic and CPU usage, are overwritten on every collect. collect
 * returns the internal map itself, so a later call changes maps that callers already hold, and
 * nothing is synchronized.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.net.TrafficStats;

import com.wellevia.dfga.sdk.utils.CpuInfo;
import com.wellevia.dfga.sdk.utils.DeviceFeatures;
import com.wellevia.dfga.sdk.utils.GpuInfo;
import com.wellevia.dfga.sdk.utils.MemoryUtils;
import com.wellevia.dfga.sdk.utils.RootDetector;
import com.wellevia.dfga.sdk.utils.StorageUtils;
import com.wellevia.dfga.sdk.utils.StringUtils;
import com.wellevia.dfga.sdk.utils.SystemUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 收集手机的硬件与系统状态信息。
 */
public class SystemStatusCollector {
    private final Map<String, String> infoMap = new HashMap<>();

    private static class SingletonHolder {
        private static final SystemStatusCollector INSTANCE = new SystemStatusCollector();
    }

    public static SystemStatusCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void fillStaticInfo(Context context) {
        // After the first collect the dynamic keys are also present, so the map is never empty
        // again and disk usage stays at its first reading.
        if (infoMap.isEmpty()) {
            infoMap.put("udisk", String.valueOf(StorageUtils.getUsedDisk()));
            infoMap.put("fdisk", String.valueOf(StorageUtils.getFreeDisk()));
            infoMap.put("bth", DeviceFeatures.hasBluetooth(context) ? "1" : "0");
            infoMap.put("ssc", String.valueOf(DeviceFeatures.getSsc(context)));
            infoMap.put("prox", DeviceFeatures.hasProximitySensor(context) ? "1" : "0");
            infoMap.put("step", DeviceFeatures.hasStepCounter(context) ? "1" : "0");
            infoMap.put("acclrm", DeviceFeatures.hasAccelerometer(context) ? "1" : "0");
            infoMap.put("gyro", DeviceFeatures.hasGyroscope(context) ? "1" : "0");
            infoMap.put("mag", DeviceFeatures.hasMagnetometer(context) ? "1" : "0");
            infoMap.put("facid", DeviceFeatures.hasFaceId(context) ? "1" : "0");
            infoMap.put("tchid", DeviceFeatures.hasTouchId(context) ? "1" : "0");
            infoMap.put("torch", DeviceFeatures.hasTorch(context) ? "1" : "0");
            // "1" when any one of the four hooking-framework checks succeeds.
            infoMap.put("xposed", RootDetector.hasXposedInstaller() || RootDetector.hasXposedBridge()
                    || RootDetector.hasXposedInStack() || RootDetector.hasXposedHooks() ? "1" : "0");
            infoMap.put("wba", SystemUtils.isAppInstalled(context, "com.sina.weibo") ? "1" : "0");
            infoMap.put("qqa", SystemUtils.isAppInstalled(context, "com.tencent.mobileqq") ? "1" : "0");
            infoMap.put("wca", SystemUtils.isAppInstalled(context, "com.tencent.mm") ? "1" : "0");

            // A configured GPU string wins; otherwise vendor and renderer are joined by a space,
            // as in AccessManager.
            String gpu = SdkConfig.getGpuConfig(context);
            if (StringUtils.isEmpty(gpu)) {
                gpu = String.format(Locale.getDefault(), "%s %s", GpuInfo.getVendor(), GpuInfo.getRenderer());
            }
            infoMap.put("gpu", gpu);

            infoMap.put("gapi", GpuInfo.getApiVersion());
            infoMap.put("vmsz", "NULL");

            String cpu = SdkConfig.getCpuConfig(context);
            if (StringUtils.isEmpty(cpu)) {
                // Unlike AccessManager, which falls back to Build.CPU_ABI, this falls back to the
                // CPU name.
                cpu = CpuInfo.getCpuName();
            }
            infoMap.put("cpu", cpu);
            infoMap.put("cpuc", String.valueOf(CpuInfo.getCoreCount()));
            infoMap.put("cmfr", CpuInfo.getManufacturer());
        }
    }

    private void fillDynamicInfo(Context context) {
        infoMap.put("ummr", String.valueOf(MemoryUtils.getUsedMemory(context)));
        infoMap.put("fmmr", String.valueOf(MemoryUtils.getFreeMemory(context)));
        infoMap.put("ammr", "NULL");
        infoMap.put("iammr", "NULL");
        // The percentage becomes a fraction with four decimals, so 57 gives "0.5700". The default
        // locale may use a comma, giving "0,5700".
        infoMap.put("rtbatt", String.format(Locale.getDefault(), "%.4f", (double) DeviceFeatures.getBatteryLevel(context) / 100));
        infoMap.put("chg", DeviceFeatures.isCharging(context) ? "1" : "0");
        infoMap.put("temp", String.valueOf(DeviceFeatures.getTemperature(context)));

        // Total bytes received since boot, converted to MiB, so 5242880 bytes gives "5.00".
        double tnf = (double) TrafficStats.getTotalRxBytes() / 1024 / 1024;
        infoMap.put("tnf", String.format(Locale.getDefault(), "%.2f", tnf));
        infoMap.put("fps", "NULL");

        // CPU usage is formatted to two decimals with the default locale's separator.
        infoMap.put("cutlz", String.format(Locale.getDefault(), "%.2f", (double) CpuInfo.getUsage()));
    }

    public Map<String, String> collect(Context context) {
        fillStaticInfo(context);
        fillDynamicInfo(context);
        return infoMap;
    }
}
