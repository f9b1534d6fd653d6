/*
 * Maps a third-party login type to the fixed strings the SDK uses for it: a record type, a server
 * type, and the names of the cancel and failure hint string resources. A static map filled once at
 * class load links LoginType.FB and LoginType.Google to the two enum entries, and each getter
 * reads one field from the matching entry.
 */
package com.tortatix.easdk_lib.utils;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 转换工具类
 */
public final class ConvertUtil {

    private static final Map<LoginType, ThirdTypeInfo> thirdTypeInfoMap;

    static {
        thirdTypeInfoMap = new HashMap<>(2);
        thirdTypeInfoMap.put(LoginType.FB, ThirdTypeInfo.FACEBOOK);
        thirdTypeInfoMap.put(LoginType.Google, ThirdTypeInfo.GOOGLE);
    }

    /**
     * Any login type not in the map, null included, logs a line and yields an empty string instead
     * of throwing. The other three getters follow the same rule.
     */
    public static String getServerType(LoginType loginType) {
        ThirdTypeInfo info = thirdTypeInfoMap.get(loginType);
        if (info == null) {
            Logger.log("-ConvertUtil-cannot get thirdTypeInfo from saved map");
            return "";
        }
        return info.serverType;
    }

    public static String getRecordType(LoginType loginType) {
        ThirdTypeInfo info = thirdTypeInfoMap.get(loginType);
        if (info == null) {
            Logger.log("-ConvertUtil-cannot get thirdTypeInfo from saved map");
            return "";
        }
        return info.recordType;
    }

    public static String getCancelHintStrId(LoginType loginType) {
        ThirdTypeInfo info = thirdTypeInfoMap.get(loginType);
        if (info == null) {
            Logger.log("-ConvertUtil-cannot get thirdTypeInfo from saved map");
            return "";
        }
        return info.cancelHintStrId;
    }

    public static String getFailHintStrId(LoginType loginType) {
        ThirdTypeInfo info = thirdTypeInfoMap.get(loginType);
        if (info == null) {
            Logger.log("-ConvertUtil-cannot get thirdTypeInfo from saved map");
            return "";
        }
        return info.failHintStrId;
    }

    /**
     * Each constant passes its four strings in constructor order: recordType, serverType,
     * cancelHintStrId, failHintStrId. The hint values are resource names, not numeric ids.
     */
    private enum ThirdTypeInfo {
        FACEBOOK("fb", "fb", "ea_lib_facebook_login_cancel_text", "ea_lib_facebook_login_error_text"),
        GOOGLE("google", "google", "ea_lib_google_login_error_text", "ea_lib_google_login_error_text");
        private String recordType;
        private String serverType;
        private String cancelHintStrId;
        private String failHintStrId;
        ThirdTypeInfo(String recordType, String serverType, String cancelHintStrId, String failHintStrId) {
            this.recordType = recordType;
            this.serverType = serverType;
            this.cancelHintStrId = cancelHintStrId;
            this.failHintStrId = failHintStrId;
        }
    }

}
