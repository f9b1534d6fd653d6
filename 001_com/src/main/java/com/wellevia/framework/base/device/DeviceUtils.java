/*
 * Derives, encodes and caches a device identifier and starts the asynchronous ID lookups.
 * getDeviceUUID_v2 returns the cached ID, or on first use builds one from the best available
 * source, encodes it and stores it in two caches. The listener-based getDeviceUUID overloads pick
 * the ADID or OAID lookup by access type. getDfgaUdid prefers a cached OAID over the device UUID.
 */
package com.wellevia.framework.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.framework.base.DeviceIdCodec;
import com.wellevia.framework.base.StringUtils;
import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.ad.adid.AdidWrapper;
import com.wellevia.framework.base.ad.adid.OnGetAdidListener;
import com.wellevia.framework.base.ad.oaid.MiitSDKWrapper;
import com.wellevia.framework.base.ad.oaid.OnGetOaidListener;
import com.wellevia.framework.base.utils.CacheUtils;

import java.util.UUID;

public final class DeviceUtils {

    /**
     * 生成UUID
     *
     * @param context
     *            上下文
     * @return UUID
     */
    private static String generateUUID(Context context) {
        String adid = CacheUtils.getAdid(context);
        String oaid = CacheUtils.getMiitOAID(context);

        // Source order is cached ADID, then cached OAID, then, for non-game SDK types, IMEI,
        // Android ID and finally a random UUID. The game type goes straight to the random UUID.
        // Example: no ADID, no OAID, non-game type, empty IMEI, Android ID "abc" gives "abc".
        if (!StringUtils.isValidString(adid)) {
            if (StringUtils.isValidString(oaid)) {
                adid = oaid;
            } else {
                if (!"SDK_TYPE_GAME".equals(CacheUtils.getSdkType(context))) {
                    adid = DeviceUtilsExtra.getImei(context);
                    String androidDeviceId = DeviceUtilsExtra.getAndroidId(context);
                    if (TextUtils.isEmpty(adid)) {
                        // A random UUID with its dashes removed is 32 hex characters.
                        adid = TextUtils.isEmpty(androidDeviceId) ? UUID.randomUUID().toString().replace("-", "") : androidDeviceId;
                    }
                } else {
                    adid = UUID.randomUUID().toString().replace("-", "");
                }
            }
        }
        return adid;
    }

    public static String getDeviceUUID(Context context) {
        String uuid = CacheUtils.getNdid(context);

        if (TextUtils.isEmpty(uuid)) {
            // Falls back to the second store and copies any value found into the ndid cache, so
            // later reads hit the first store. The result may still be empty when neither store
            // has a value.
            uuid = CacheUtils.readDeviceId(context);
            if (!TextUtils.isEmpty(uuid)) {
                CacheUtils.setNdid(context, uuid);
            }
        }
        return uuid;
    }

    /**
     * 获取 UUID
     *
     * @param context             上下文context
     * @param miitSDKListener     获取设备信息回调
     * @param baseframeworkAccessType 接入的类型
     */
    public static void getDeviceUUID(final Context context, BaseframeworkAccessType baseframeworkAccessType, final MiitSDKListener miitSDKListener) {
        // Switching on a null access type throws NullPointerException. OVERSEA uses the ADID
        // lookup, and every other type uses the OAID lookup.
        switch (baseframeworkAccessType) {
            case OVERSEA:
                new AdidWrapper().getAdid(context, new OnGetAdidListener() {
                    @Override
                    public void onAdidComplete(String msg) {
                        // A null listener is simply not called. The lookup still runs.
                        if (miitSDKListener != null) {
                            miitSDKListener.onMiitSDKFinishValidation(msg);
                        }
                    }
                });
                break;
            default:
                MiitSDKWrapper.getInstance().initMiitSDK(context, new OnGetOaidListener() {
                    @Override
                    public void onOaidListener(String oaid) {
                        if (miitSDKListener != null) {
                            miitSDKListener.onMiitSDKFinishValidation(oaid);
                        }
                    }
                });
                break;
        }
    }


    /**
     * 获取 UUID
     *
     * @param context             上下文context
     * @param miitSDKListener     获取设备信息回调
     * @deprecated 新使用请用baseframeworkAccessType
     */
    @Deprecated
    public static void getDeviceUUID(final Context context, final MiitSDKListener miitSDKListener) {
        MiitSDKWrapper.getInstance().initMiitSDK(context, new OnGetOaidListener() {
            @Override
            public void onOaidListener(String oaid) {
                if (miitSDKListener != null) {
                    miitSDKListener.onMiitSDKFinishValidation(oaid);
                }
            }
        });
    }

    public static String getDeviceUUID_v2(Context context) {
        String uuid = getDeviceUUID(context);
        // An ID is generated only when both caches are empty. Once saved, later calls return the
        // same value even if an ADID or OAID appears afterwards.
        if (TextUtils.isEmpty(uuid)) {
            // The source value is encoded before storing, so the caches hold DeviceIdCodec's form,
            // not the raw ADID, OAID or IMEI.
            uuid = DeviceIdCodec.encode(generateUUID(context));
            CacheUtils.saveDeviceId(context, uuid);
            CacheUtils.setNdid(context, uuid);
        }
        return uuid;
    }

    public static String getDfgaUdid(Context context) {
        return getDfgaUdid(context, null, null);
    }

    public static String getDfgaUdid(Context context, String ndid, String uuid) {
        String miitOaid = CacheUtils.getMiitOAID(context);

        if (!TextUtils.isEmpty(miitOaid)) {
            // A cached OAID equal to MIIT_SUCCESS is ignored. Any other non-empty OAID overrides
            // the ndid argument.
            if (!AdConstants.MIIT_SUCCESS.equals(miitOaid)) {
                ndid = miitOaid;
            }
        }

        // Fallback order is cached OAID, then ndid, then uuid, then getDeviceUUID_v2. The
        // one-argument overload passes nulls, so it yields either the OAID or the device UUID.
        if (TextUtils.isEmpty(ndid)) {
            ndid = uuid;
        }

        if (TextUtils.isEmpty(ndid)) {
            ndid = DeviceUtils.getDeviceUUID_v2(context);
        }

        return ndid;
    }

    public static String getMiitOAID(Context context) {
        return CacheUtils.getMiitOAID(context);
    }

    public static boolean ifSupportMiitDevice(Context context){
        return MiitSDKWrapper.getInstance().ifSupportMiitDevice(context);
    }

    /**
     * 设置 SDK 类型
     */
    public static void setSdkType(Context context, String sdkType) {
        // A type of "SDK_TYPE_GAME" makes generateUUID skip IMEI and Android ID and go straight to
        // a random UUID.
        CacheUtils.setSdkType(context, sdkType);
    }
}
