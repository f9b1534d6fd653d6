/*
 * Extends the request header with a game-supplied extra-info string for payment calls.
 * getHeaderJson builds a PayHeader with its own private builder, which fills each inherited field
 * the same way Header's builder does. It then sets gameExtraInfo and serialises the result with a
 * default Gson. The extra field therefore appears beside the inherited ones, under its Java name.
 */
package com.tortatix.easdk_lib.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.easdk_base.utils.DeviceInfo;
import com.tortatix.easdk_base.utils.LocaleUtil;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.tortatix.easdk_lib.utils.DeviceIdUtil;

/**
 * 支付时使用的头部信息
 */
public class PayHeader extends Header {
    /**
     * Null unless getHeaderJson or the setter supplies it; Gson's defaults leave a null value out
     * of the JSON.
     */
    private String gameExtraInfo;

    /**
     * Repeats Header's builder step by step rather than calling it, because that builder is
     * private and returns a plain Header. Any field added or changed there must be repeated here.
     */
    private static PayHeader getHeader(Context context) {
        PayHeader header = new PayHeader();
        header.setAd_id(SpCache.getAdId(context));
        header.setAf_id(SpCache.getAfId(context));
        header.setDebug(Logger.isDebug());
        header.setDevice_id(DeviceIdUtil.getChannelOrUuid(context));
        header.setDevice_language(DeviceInfo.getDeviceLanguage());
        header.setDevice_string(DeviceInfo.getDeviceString());
        header.setGame_id(String.valueOf(SdkCore.getInstance().getGameId()));
        header.setClient_device_id(DeviceIdUtil.getDeviceUuid(context));
        header.setApp_version(DeviceInfo.getAppVersion(context));
        header.setOstype(DeviceIdUtil.getPlatformName());
        header.setPackage_name(context.getPackageName());
        header.setPhone_system_version(DeviceInfo.getPhoneSystemVersion());
        header.setSdk_version("6.5.7");
        header.setSource(SpCache.getSource(context));
        header.setPlatform(SpCache.getPlatform(context));
        header.setNdid(DeviceIdUtil.getDeviceUuidFallback(context));
        header.setUdid(DeviceIdUtil.getDfgaUdid(context));
        header.setDevice_type(DeviceInfo.getDeviceType());
        header.setDevicesys("Android" + DeviceInfo.getPhoneSystemVersion());
        header.setDeviceTimeZone(Header.getTimeZoneShort());
        header.setAnid(DeviceInfo.getAnid(context));

        long mediaId = XmlConfig.getMediaId(context);
        header.setMediaId(mediaId);
        header.setChannelId(mediaId);
        header.setApp_language(LocaleUtil.getAppLanguage(DeviceInfo.getDeviceLanguage(context)));
        return header;
    }

    public static String getHeaderJson(Context context, String gameExtraInfo) {
        PayHeader header = getHeader(context);
        header.setGameExtraInfo(gameExtraInfo);
        String headerInfo = new Gson().toJson(header);

        Logger.log("Request Header Info: " + headerInfo);
        return headerInfo;
    }

    public void setGameExtraInfo(String gameExtraInfo) {
        this.gameExtraInfo = gameExtraInfo;
    }
}
