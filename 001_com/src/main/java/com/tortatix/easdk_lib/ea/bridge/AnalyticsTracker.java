/*
 * Declares the analytics calls the SDK offers: generic events sent to Firebase, AppsFlyer or
 * Facebook, role events keyed by zone and role, an ad event, and a free-form event under a class
 * name.
 */
package com.tortatix.easdk_lib.ea.bridge;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics entry points. Role events report zone and role identity; the tortatixGame events report
 * resource and server-list steps of game startup.
 */
public interface AnalyticsTracker {

    /**
     * The three record methods share one shape, an event name with a map of parameter values of
     * any type, and differ only in the service named.
     */
    void recordFirebaseEvent(String eventName, HashMap<String, Object> params);

    void recordAppsflyerEvent(String eventName, HashMap<String, Object> params);

    void recordFacebookEvent(String eventName, HashMap<String, Object> params);

    void trackEventRoleLogin(Context context, String zoneId, String zoneName, String roleId,
                             String roleName, String roleLevel, String charger, String otherInfo);

    /**
     * Takes the role login arguments plus an error code and name, so a failed login is reported
     * together with the identity it was tried for.
     */
    void trackEventRoleLoginError(Context context, String zoneId, String zoneName, String roleId,
                                  String roleName, String roleLevel, String charger,
                                  String errorCode, String errorName, String otherInfo);

    void trackEventRoleCreate(Context context, String zoneId, String zoneName, String roleId, String roleName,
                              String roleLevel, String charger, String otherInfo);

    /**
     * Update and logout carry only zone, role and level, without the charger and extra-info fields
     * of login and create.
     */
    void trackEventRoleUpdate(Context context, String zoneId, String zoneName, String roleId,
                              String roleName, String roleLevel);

    void trackEventRoleLogout(Context context, String zoneId, String zoneName, String roleId,
                              String roleName, String roleLevel);

    void trackEventAD(String adTypeName, HashMap<String, Object> params);

    void tortatixGameGetServerListEvent(Context context, String gameName, String gameType, String userId, String roleId);
    
    void tortatixGameResReqEvent(Context context, String gameName, String version, String userId, String roleId);

    void tortatixGameUpdateAssetEvent(Context context, String gameName, String version, String userId, String roleId);

    void tortatixGameResDecEvent(Context context, String gameName);

    /**
     * Unlike the record methods, this event takes string-only values.
     */
    void tortatixTrackEvent(Context context, String className, Map<String, String> map);

}
