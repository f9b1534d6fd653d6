/*
 * Wraps the DfgaPlatform analytics client behind IOneSDKAnalytics for a single task id, either the
 * SDK's own task or the game's. initAppInfo must run first, because it stores the application
 * context that logEvent needs and registers the task with DfgaPlatform. Every upload first calls
 * DownloadParams.checkMainLand() and does nothing when it returns false. The helper log methods
 * build attribute maps and send them through logEvent. The network reports always use ONE_TASK_ID,
 * whatever task id the instance was built with.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public final class DfgaAnalytics implements IOneSDKAnalytics {

    private static final String TAG = "DfgaAnalytics";

    /**
     * Library name and version sent with every network error report from uploadNetError.
     */
    private static final String ONESDK_VOLLEY = "Volley-OneSdk";
    private static final String ONESDK_VOLLEY_VERSION = "1.0.0";

    /**
     * Task ids passed to DfgaPlatform; OneSDKAnalyticsAPI creates one instance for each of them.
     */
    public static final int ONE_TASK_ID = 2;
    public static final int GAME_TASK_ID = 3;

    /**
     * Set only by initAppInfo, and only once both of its checks pass; while it is null, logEvent
     * drops every event.
     */
    private Context mContext;
    private int mTaskId;

    public DfgaAnalytics(int taskId) {
        mTaskId = taskId;
    }

    /**
     * Reads versionName from the app's own package info; if the lookup throws
     * NameNotFoundException it returns the literal string "null", not a null reference.
     */
    public String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "null";
        }
        return info.versionName;
    }

    /**
     * The appId and appKey arguments are not used; the app id and channel id sent to DfgaPlatform
     * come from OneSDKDevFacade instead.
     */
    @Override
    public void initAppInfo(Activity activity, String appId, String appKey) {
        if (!DownloadParams.checkMainLand()) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (activity == null) {
            LogUtil.d(TAG, "GameActivity is NULL");
            return;
        }
        // Stores the application context rather than the activity itself for later uploads.
        mContext = activity.getApplicationContext();
        String appVersion = "";
        // For ONE_TASK_ID the version is fixed at "4.3.1"; for any other id, such as GAME_TASK_ID,
        // it is the host app's versionName.
        if (mTaskId == ONE_TASK_ID) {
            // the SDK's own task reports the SDK version rather than the game's
            appVersion = "4.3.1";
        } else {
            appVersion = getAppVersion(mContext);
        }
        DfgaPlatform.getInstance().setDebugMode(com.brimemex.framework.base.log.Log.isDebug());
        DfgaPlatform.getInstance().initAppInfo(activity, mTaskId, OneSDKDevFacade.INSTANCE.getAppId(),
                OneSDKDevFacade.INSTANCE.getChannelId(), appVersion, AccessType.OVERSEA);
    }

    /**
     * Drops the event when the region check fails or when initAppInfo never stored a context, for
     * example because it was given a null activity.
     */
    @Override
    public void logEvent(String eventId, HashMap eventAttriMap) {
        if (!DownloadParams.checkMainLand()) {
            LogUtil.d(TAG, "NOT MAINLAND");
            return;
        }
        if (mContext == null) {
            LogUtil.d(TAG, "GameActivity is NULL");
            return;
        }
        DfgaPlatform.getInstance().uploadEvent(mContext, mTaskId, eventId, eventAttriMap);
    }

    /**
     * Each non-null element overwrites the "params" entry, so for params {"a", 5} only
     * Integer.class is sent; when params is null or all null, the map holds only "name".
     */
    public void logInterfaceSDK(String name, Object[] params) {
        HashMap hashMap = new HashMap();

        hashMap.put("name", name);
        com.brimemex.framework.base.log.Log.getLog(DfgaAnalytics.class.getSimpleName()).d("name = " + name);
        if (params != null) {
            for (Object o : params) {
                if (o != null) {
                    hashMap.put("params", o.getClass());
                    com.brimemex.framework.base.log.Log.getLog(DfgaAnalytics.class.getSimpleName()).d("objects = " + String.valueOf(params.getClass()));
                }
            }
        }

        logEvent("logInterfaceSDK", hashMap);
    }

    public void logLoginSDK(String uid) {
        HashMap hashMap = new HashMap();
        hashMap.put("userid", uid);

        logEvent("loginSDK", hashMap);
    }

    public void logLogoutSDK(String uid) {
        HashMap hashMap = new HashMap();
        hashMap.put("userid", uid);

        logEvent("logoutSDK", hashMap);
    }

    public void logStartSDK() {
        // Sends "startSDK" with a null attribute map.
        logEvent("startSDK", null);
    }

    public void logVersionSDK(String coreVersion, String channelVersion) {
        HashMap hashMap = new HashMap();
        hashMap.put("coreVersion", coreVersion);
        // The channel version is stored under the key "channelName".
        hashMap.put("channelName", channelVersion);

        logEvent("logVersionSDK", hashMap);
    }

    /**
     * These reports call DfgaPlatform directly with the stored context instead of going through
     * logEvent.
     */
    public void uploadGameLoginCorrect(String channelId) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().gameLoginCorrect(mContext, channelId);
        }
    }

    public void uploadGameLoginError(String channelId, String errorCode, String errorMessage) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().gameLoginError(mContext, channelId, errorCode, errorMessage);
        }
    }

    public void uploadNetCorrect(String operation, String type, int httpStatus, Map<String, String> eventMap) {
        if (DownloadParams.checkMainLand()) {
            // Reported under ONE_TASK_ID regardless of mTaskId.
            DfgaPlatform.getInstance().uploadNetCorrect(mContext, ONE_TASK_ID, operation, type, httpStatus, eventMap);
        }
    }

    public void uploadNetError(String operation, String type, String errorMessage, Map eventMap) {
        if (DownloadParams.checkMainLand()) {
            DfgaPlatform.getInstance().uploadNetError(mContext, ONE_TASK_ID, operation, type, errorMessage, ONESDK_VOLLEY, ONESDK_VOLLEY_VERSION, eventMap);
        }
    }
}
