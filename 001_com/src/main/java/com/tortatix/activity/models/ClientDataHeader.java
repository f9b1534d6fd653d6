/*
 * Collects the package name, app version name, OS, OS release, device model and default locale tag
 * into one JSON object. The channel and media ids are added when given. The shared instance keeps
 * no state and builds a fresh object on each call.
 */
package com.tortatix.activity.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device and app data sent with the page's requests (X-Client-Data) and given to the page
 * (getDeviceInfo).
 */
public final class ClientDataHeader {
    private static final ClientDataHeader INSTANCE = new ClientDataHeader();

    private ClientDataHeader() {
    }

    public static ClientDataHeader getInstance() {
        return INSTANCE;
    }

    public JSONObject build(Context context, String channelId, String mediaId) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", context.getPackageName());
            json.put("version", versionName(context));
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("lang", Locale.getDefault().toLanguageTag());
            // putOpt skips a null channelId or mediaId, so "cid" or "pid" is left out instead of
            // set to JSON null.
            json.putOpt("cid", channelId);
            json.putOpt("pid", mediaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
