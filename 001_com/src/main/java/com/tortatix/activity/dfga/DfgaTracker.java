package com.tortatix.activity.dfga;

import com.tortatix.activity.utils.LogUtils;

import org.json.JSONObject;

/**
 * The web activity's page events (started, finished, failed) and the page's own reports, for the
 * analytics SDK.
 */
public final class DfgaTracker {
    private static final DfgaTracker INSTANCE = new DfgaTracker();

    private DfgaTracker() {
    }

    public static DfgaTracker getInstance() {
        return INSTANCE;
    }

    public void recordPageStarted(String url, String bridgeName) {
        LogUtils.d("activitysdk_log", "page started " + bridgeName + " " + url);
    }

    public void recordPageFinished(String url, String bridgeName) {
        LogUtils.d("activitysdk_log", "page finished " + bridgeName + " " + url);
    }

    public void recordError(String url, String bridgeName, String error) {
        LogUtils.d("activitysdk_log", "page error " + bridgeName + " " + url + " " + error);
    }

    public void trackReport(String event, JSONObject data) {
        LogUtils.d("activitysdk_log", "report " + event + " " + data);
    }
}
