/*
 * Gathers device, app, cached and SDK details into one object and turns it into JSON for request
 * headers. getHeaderJson calls the private builder, which reads each value from device utilities,
 * the SpCache store, the SdkCore singleton and the XML config. It then serialises the object with
 * a plain Gson. That Gson ignores Expose and the fields carry no SerializedName, so each non-null
 * instance field is written under its Java name, and renaming a field changes the header key. The
 * time-zone text comes from getTimeZoneShort, which PayHeader also calls.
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

import java.util.Calendar;

/**
 * Request header.
 */
public class Header {
    // Ad ID
    private String ad_id;
    private String af_id;
    // 是否为Debug
    private boolean debug;
    // 设备uuid
    private String device_id;
    // 设备语言
    private String device_language;
    private String device_string;
    // 游戏id
    private String game_id;
    // 本机uuid
    private String client_device_id;
    // 包版本
    private String app_version;
    private String ostype;
    //包名
    private String package_name;
    // 手机系统版本号
    private String phone_system_version;
    // sdk版本号
    private String sdk_version;
    private String source;
    private String platform;
    private String ndid;
    private String udid;
    private String device_type;
    private String devicesys;
    private String deviceTimeZone;
    private String anid;
    //渠道号long型
    private long channelId;
    /**
     * The builder sets this to the same configured value as channelId.
     */
    private long mediaId;
    private String app_language;

    /**
     * Needs SdkCore already set up, since it asks that singleton for the game id. device_language
     * comes from the no-argument DeviceInfo call. app_language uses the Context overload, mapped
     * through LocaleUtil.
     */
    private static Header getHeader(Context context) {
        Header header = new Header();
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
        // The SDK version literal is written here and again in PayHeader's builder, so the two
        // must change together.
        header.setSdk_version("6.5.7");
        header.setSource(SpCache.getSource(context));
        header.setPlatform(SpCache.getPlatform(context));
        header.setNdid(DeviceIdUtil.getDeviceUuidFallback(context));
        header.setUdid(DeviceIdUtil.getDfgaUdid(context));
        header.setDevice_type(DeviceInfo.getDeviceType());
        // devicesys is the text Android joined directly to the system version, with no separator.
        header.setDevicesys("Android" + DeviceInfo.getPhoneSystemVersion());
        header.setDeviceTimeZone(Header.getTimeZoneShort());
        header.setAnid(DeviceInfo.getAnid(context));

        // One lookup feeds both mediaId and channelId, so the header always sends the two with
        // equal values.
        long mediaId = XmlConfig.getMediaId(context);
        header.setMediaId(mediaId);
        header.setChannelId(mediaId);
        header.setApp_language(LocaleUtil.getAppLanguage(DeviceInfo.getDeviceLanguage (context)));
        return header;
    }

    public static String getHeaderJson(Context context) {
        Header header = getHeader(context);
        // A new default Gson is built on each call. With default settings it leaves null fields
        // out of the output and writes both numeric ids and the debug flag.
        String headerInfo = new Gson().toJson(header);

        // On every call the full header JSON, including the device identifiers, goes to the
        // logger.
        Logger.log("Request Header Info: " + headerInfo);

        return headerInfo;
    }

    /**
     * Returns the whole-hour part of the zone's raw offset, with a plus sign for zero and above.
     * Example: UTC+8 gives 28800000 / 3600000 = 8, returned as +8. UTC+5:30 gives 19800000 /
     * 3600000, which integer division truncates to 5. UTC-3 gives -3 with its own minus sign.
     */
    protected static String getTimeZoneShort() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MILLISECOND, -mCalendar.get(Calendar.ZONE_OFFSET));
        // ZONE_OFFSET is the raw offset without daylight saving, so summer time does not change
        // the result.
        Long timeZone = (long) (mCalendar.get(Calendar.ZONE_OFFSET) / (3600 * 1000));
        Logger.log(String.valueOf(timeZone.intValue()));
        // Zero counts as non-negative, so UTC itself yields +0.
        if(timeZone.intValue()>=0){
            return "+"+String.valueOf(timeZone.intValue());
        }
        return String.valueOf(timeZone.intValue());
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAf_id(String af_id) {
        this.af_id = af_id;
    }

    public void setAnid(String anid) {
        this.anid = anid;
    }

    public void setApp_language(String app_language) {
        this.app_language = app_language;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setClient_device_id(String client_device_id) {
        this.client_device_id = client_device_id;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_language(String device_language) {
        this.device_language = device_language;
    }

    public void setDevice_string(String device_string) {
        this.device_string = device_string;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevicesys(String devicesys) {
        this.devicesys = devicesys;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPhone_system_version(String phone_system_version) {
        this.phone_system_version = phone_system_version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    @Override
    public String toString() {
        return "Header{" +
                "ad_id='" + ad_id + '\'' +
                ", af_id='" + af_id + '\'' +
                ", debug=" + debug +
                ", device_id='" + device_id + '\'' +
                ", device_language='" + device_language + '\'' +
                ", device_string='" + device_string + '\'' +
                ", game_id='" + game_id + '\'' +
                ", client_device_id='" + client_device_id + '\'' +
                ", app_version='" + app_version + '\'' +
                ", ostype=" + ostype +
                ", package_name='" + package_name + '\'' +
                ", phone_system_version='" + phone_system_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", source='" + source + '\'' +
                ", platform=" + platform +
                ", ndid='" + ndid + '\'' +
                ", udid='" + udid + '\'' +
                ", device_type='" + device_type + '\'' +
                ", devicesys='" + devicesys + '\'' +
                ", deviceTimeZone='" + deviceTimeZone + '\'' +
                ", anid='" + anid + '\'' +
                ", channelId=" + channelId +
                ", mediaId=" + mediaId +
                '}';
    }
}
