/*
 * Supplies the identifiers the SDK reports for a device and install: a fixed platform name, device
 * UUIDs from the DeviceUtils library, a channel from cached or manifest data, and an app-generated
 * UUID persisted through SpCache.
 */
package com.tortatix.easdk_lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.StringUtil;
import com.tortatix.easdk_lib.cache.SpCache;
import com.wellevia.framework.base.device.DeviceUtils;

import java.util.UUID;

public final class DeviceIdUtil {
    public static String getPlatformName() {
        return "androidgoogle";
    }

    public static String getDeviceUuid(Context context) {
        return DeviceUtils.getDeviceUUID(context);
    }

    /**
     * Prefers a non-empty channel saved in SpCache and otherwise falls back to the device UUID;
     * SpCache is read once to test and again to return.
     */
    public static String getChannelOrUuid(Context context) {
        if (StringUtil.isEmpty(SpCache.getChannel(context))) {
            return getDeviceUuid(context);
        } else {
            return SpCache.getChannel(context);
        }
    }

    public static String getDfgaUdid(Context context) {
        return DeviceUtils.getDfgaUdid(context, SpCache.getDfgaUdidParam(context), SpCache.getDfgaUdidExtra(context));
    }

    public static String getDeviceUuidFallback(Context context) {
        return DeviceUtils.getDeviceUUID_v2(context);
    }

    /**
     * Returns null when the meta-data bundle lacks the key, and an empty string when there is no
     * bundle or any lookup throws.
     */
    public static String getChannelId(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData.getString("com.brimemex.easdk.channelID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("getChannelID exception : " + e.getMessage());
        }
        return "";
    }

    /**
     * 获取uuid，未保存时生成并保存
     * @param context Application Context
     * @return uuid，不能为空
     */
    public static String getOrCreateUuid(Context context) {
        String uuid = SpCache.getUuid(context);
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        // Created only on the first call and then saved, so later calls return the stored value; a
        // random UUID with its dashes removed is 32 hex characters.
        uuid = UUID.randomUUID().toString().replace("-", "");
        SpCache.saveUuid(context, uuid);
        return uuid;
    }
}
