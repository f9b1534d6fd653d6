/*
 * Collects request header values from SpCache, EasdkSystemInfo, string resources, the package name
 * and fixed constants into a Header object. It then serializes that object with Gson into the JSON
 * string that getHeaderJson returns and logs. The class has no @SerializedName annotations, so
 * Gson writes each field under its own name, and renaming a field changes the key sent. Gson's
 * default leaves out fields whose value is null.
 */
package com.tortatix.easdk_base.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_base.util.EasdkSystemInfo;
import com.tortatix.easdk_base.utils.Logger;

public class Header {
    private String ad_id;//广告id
    private String af_id;//af id
    private boolean debug;//debug模式
    private String device_id;//device id
    private String device_language;//语言
    private String device_string;
    private String game_id;
    private String client_device_id;
    private String app_version;
    private String ostype;
    private String package_name;
    private String phone_system_version;
    private String sdk_version;
    private String source;
    private String platform;//平台号






    /**
     * Builds a new Header and Gson on each call, so values just written to SpCache show up in the
     * next header.
     */
    public static String getHeaderJson(Context context){
        Header header = new Header();
        header.setAd_id(SpCache.getAdId(context));
        header.setAf_id(SpCache.getAfId(context));
        // debug follows Logger's debug switch at the time of the call; as a primitive it is always
        // written, unlike null strings.
        header.setDebug(Logger.isDebug());
        header.setDevice_id(EasdkSystemInfo.getDeviceId(context));
        header.setDevice_language(EasdkSystemInfo.getDeviceLanguage());
        header.setDevice_string(EasdkSystemInfo.getDeviceString());
        // game_id comes from the string resource named game_id through ResourceHelper, not from
        // cached preferences.
        header.setGame_id(ResourceHelper.getString(context,"game_id"));
        header.setClient_device_id(EasdkSystemInfo.getClientDeviceId(context));
        header.setApp_version(EasdkSystemInfo.getAppVersion(context));
        // ostype and sdk_version are fixed literals; every other value is read at call time.
        header.setOstype("androidgoogle");
        header.setPackage_name(context.getPackageName());
        header.setPhone_system_version(EasdkSystemInfo.getPhoneSystemVersion());
        header.setSdk_version("5.4.0");
        header.setSource(SpCache.getSource(context));
        header.setPlatform(SpCache.getPlatform(context));
        Gson gson = new Gson();
        String json = gson.toJson(header);
        // The full header JSON, device identifiers included, is written to the log on every call.
        Logger.log("Request Header Info: " + json);
        return json;
    }

    /**
     * platform is the only field with a getter; the rest are write-only outside Gson
     * serialization.
     */
    public String getPlatform() {
        return platform;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAf_id(String af_id) {
        this.af_id = af_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setClient_device_id(String client_device_id) {
        this.client_device_id = client_device_id;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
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

    public void setGame_id(String game_id) {
        this.game_id = game_id;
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

    /**
     * Debug text only; Gson does not use it, and its labels are separate from the JSON keys.
     */
    @Override
    public String toString() {
        return "Header{" +
                "ad_id='" + ad_id + '\'' +
                ", af_id='" + af_id + '\'' +
                ", debug=" + debug +
                ", device_id='" + device_id + '\'' +
                ", device_lanuage='" + device_language + '\'' +
                ", device_string='" + device_string + '\'' +
                ", game_id='" + game_id + '\'' +
                ", client_device_id='" + client_device_id + '\'' +
                ", app_version='" + app_version + '\'' +
                ", ostype='" + ostype + '\'' +
                ", package_name='" + package_name + '\'' +
                ", phone_system_version='" + phone_system_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", source='" + source + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
