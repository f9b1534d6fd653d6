/*
 * Builds a new string map of the environment: OS release, build fingerprint, app version, locale
 * tag, default time zone id and a root check.
 */
package com.wellevia.dfga.sdk.utils.env;

import android.content.Context;
import android.os.Build;

import com.wellevia.dfga.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The environment the app runs in; a change of it is reported once ("getemn"). */
public final class EnvInfoCollector {
    private EnvInfoCollector() {
    }

    public static Map<String, String> collect(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("os", CommonUtils.getOs());
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("appVersion", CommonUtils.getAppVersion(context));
        map.put("lag", CommonUtils.getLag(context));
        map.put("tz", TimeZone.getDefault().getID());
        // The root flag is stored as "true" or "false", so every value in the map is a string, the
        // form EnvInfoStore saves.
        map.put("root", String.valueOf(CommonUtils.isRooted()));
        return map;
    }
}
