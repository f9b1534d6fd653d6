/*
 * Reads the SDK's settings from the app's XML resources by name: a media id, service URLs and
 * third-party keys. The public String constants serve both as the resource names and as the list
 * that getXmlKeys hands to ConfigChecker for its missing-key check, so adding a public String
 * constant here adds a required resource. URL getters strip trailing slashes through processUrl
 * before returning.
 */
package com.tortatix.easdk_lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 获取EASDK在xml中的配置。
 */
public final class XmlConfig implements Proguard {

    /** EASDK_MEDIA_ID值为0时视为谷歌支付。 */
    public static final String EASDK_MEDIA_ID = "easdk_media_id";
    public static final String EASDK_CUSTOM_SERVICE_URL = "easdk_custom_service_url";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String AF_DEV_KEY = "af_dev_key";
    public static final String BASE_URL_LOGX = "base_url_logx";
    public static final String BASE_URL_GATEWAY = "base_url_gateway";
    public static final String BASE_URL_NEW = "base_url_new";
    public static final String BASE_URL_CLIENT_LOG = "base_url_client_log";
    public static final String GOOGLE_WEB_CLIENT_ID = "google_web_client_id";

    /**
     * 获取配置EASDK SDK的mediaId。
     * @return int型值，未配置时为0
     */
    public static int getMediaId(Context context) {
        int easdkMediaId;
        // A missing or unreadable easdk_media_id falls back to 0, which isGoogle then treats as
        // Google payment.
        try {
            easdkMediaId = ResourceHelper.getInteger(context, EASDK_MEDIA_ID);
        } catch (Exception e) {
            easdkMediaId = 0;
            Logger.log("XmlConfig not config media_id, as google pay type : " + e.getMessage());
        }
        return easdkMediaId;
    }

    public static boolean isGoogle(Context context) {
        return getMediaId(context) == 0;
    }

    public static String getCustomServiceUrl(Context context) {
        return ResourceHelper.getString(context, EASDK_CUSTOM_SERVICE_URL);
    }

    public static String getFacebookAppId(Context context) {
        return ResourceHelper.getString(context, FACEBOOK_APP_ID);
    }

    public static String getAfDevKey(Context context) {
        return ResourceHelper.getString(context, AF_DEV_KEY);
    }

    public static String[] getLogxUrl(Context context) {
        List<String> urlList = new ArrayList<>(2);
        String[] array = ResourceHelper.getStringArray(context, BASE_URL_LOGX);
        for (String url : array) {
            urlList.add(processUrl(url));
        }
        return urlList.toArray(new String[0]);
    }

    public static String getGatewayUrl(Context context) {
        return processUrl(ResourceHelper.getString(context, BASE_URL_GATEWAY));
    }

    public static String getJavaUrl(Context context) {
        return processUrl(ResourceHelper.getString(context, BASE_URL_NEW));
    }

    public static String getClientLogUrl(Context context) {
        return processUrl(ResourceHelper.getString(context, BASE_URL_CLIENT_LOG));
    }

    public static String getGoogleWebClientId(Context context) {
        return ResourceHelper.getString(context, GOOGLE_WEB_CLIENT_ID);
    }

    /**
     * Collects the values of all public fields by reflection. Class.getFields returns them in no
     * defined order, and a field whose value cannot be read as a String leaves a null slot.
     */
    public static String[] getXmlKeys() {
        Field[] fields = XmlConfig.class.getFields();
        if (fields.length == 0) return new String[0];
        String[] keys = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            try {
                keys[i] = (String) fields[i].get(null);
            } catch (Exception e) {
                Logger.log("XmlConfig getXmlKeys field.get() error : " + e.getMessage());
            }
        }
        return keys;
    }

    private static String processUrl(String url) {
        while (!TextUtils.isEmpty(url) && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

}
