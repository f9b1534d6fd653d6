/*
 * Turns web-activity page events into analytics events. Each record method builds a string map
 * (url, bridge name, and error on failure), and upload sends it with DfgaPlatform under the task
 * id of the loaded DfgaConfig. trackReport instead copies each top-level key of the page's JSON
 * data as a string. While no config or context is available, the event is dropped and only a debug
 * line is logged.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.tortatix.activity.utils.LogUtils;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.config.ConfigLoader;
import com.wellevia.dfga.sdk.utils.ExecutorProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The web activity's page events (started, finished, failed) and the page's own reports, as
 * client events of the analytics SDK's task (DfgaPlatform); nothing is sent before the app has
 * started the analytics (initAppInfo).
 */
public final class DfgaTracker {
    private static final DfgaTracker INSTANCE = new DfgaTracker();

    private DfgaTracker() {
    }

    public static DfgaTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A fresh map per call lets recordError add its error key without touching other events.
     */
    private static Map<String, String> page(String url, String bridgeName) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("bridge", bridgeName);
        return map;
    }

    /**
     * Checks the config and context on each call, so events sent before the analytics have started
     * are lost, not queued.
     */
    private static void upload(String eventId, Map<String, String> map) {
        DfgaConfig config = ConfigLoader.getConfig();
        Context context = ExecutorProvider.getContext();
        if (config == null || context == null) {
            LogUtils.d("activitysdk_log", "analytics not started, " + eventId + " not sent");
            return;
        }
        DfgaPlatform.getInstance().uploadEvent(context, config.taskId, eventId, map);
    }

    public void recordPageStarted(String url, String bridgeName) {
        upload("activity_page_started", page(url, bridgeName));
    }

    public void recordPageFinished(String url, String bridgeName) {
        upload("activity_page_finished", page(url, bridgeName));
    }

    public void recordError(String url, String bridgeName, String error) {
        Map<String, String> map = page(url, bridgeName);
        map.put("error", error);
        upload("activity_page_error", map);
    }

    /** The page's "report": its event with the data's values. */
    public void trackReport(String event, JSONObject data) {
        // optString turns each value into text, so {"level":3,"ok":true} sends level "3" and ok
        // "true". Null data sends an empty map under the page's event name.
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, data.optString(key));
            }
        }
        upload(event, map);
    }
}
