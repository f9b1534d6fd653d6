/*
 * Process-wide entry point for the analytics SDK, reached through one eagerly built singleton.
 * initAppInfo packs its arguments into a DfgaConfig and passes the application context and that
 * config to InitManager. Every event method builds a string map of attributes and hands it to
 * store. store checks the context and the task, wraps the map in the JSON that toEvent builds, and
 * inserts it into EventCountManager as a client or a monitor event. toEvent is public because
 * EventUploader builds its event with the same shape.
 */
package com.wellevia.dfga.sdk;

import android.app.Activity;
import android.content.Context;

import com.wellevia.dfga.sdk.config.ConfigLoader;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.manager.InitManager;
import com.wellevia.dfga.sdk.manager.TaskInfoManager;
import com.wellevia.dfga.sdk.model.TaskInfo;
import com.wellevia.dfga.sdk.utils.CommonUtils;
import com.wellevia.dfga.sdk.utils.ExecutorProvider;
import com.wellevia.dfga.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics SDK's entry: initAppInfo for each task, then events, which are stored and sent
 * by the upload scheduler. Client events come from the app (uploadEvent); monitor events are the
 * SDK's own watch of game logins and network requests.
 */
public class DfgaPlatform {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();

    private DfgaPlatform() {
    }

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        Logger.setDebugMode(debug);
    }

    public void initAppInfo(Activity activity, int taskId, int appId, int channelId, String taskVersion, AccessType accessType) {
        initAppInfo(activity, taskId, appId, channelId, taskVersion, accessType, null);
    }

    /** The callback gets the device's uuid once it is known (overseas: after the advertising id). */
    public void initAppInfo(Activity activity, int taskId, int appId, int channelId, String taskVersion,
                            AccessType accessType, DfgaConfig.OnGetUUIDCallback callback) {
        DfgaConfig config = new DfgaConfig();
        config.taskId = taskId;
        config.appId = appId;
        config.channelId = channelId;
        config.taskVersion = taskVersion;
        config.accessType = accessType;
        config.onGetUUIDCallback = callback;
        // ExecutorProvider receives the activity itself, while InitManager gets only its
        // application context.
        ExecutorProvider.setContext(activity);
        InitManager.init(activity.getApplicationContext(), config);
    }

    /** Stores a client event of an initialised task; false when it is not stored. */
    public boolean uploadEvent(Context context, int tid, String eventId, Map<String, String> map) {
        return store(context, EventCountManager.KIND_CLIENT, tid, eventId, map);
    }

    /**
     * Login events take no task id from the caller; they use the task of the latest initAppInfo,
     * which is 0 before any initAppInfo.
     */
    public boolean gameLoginCorrect(Context context, String channelId) {
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("result", "success");
        return store(context, EventCountManager.KIND_MONITOR, currentTaskId(), "gameLoginCorrect", map);
    }

    public boolean gameLoginError(Context context, String channelId, String errorCode, String errorMessage) {
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("result", "fail");
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMessage);
        return store(context, EventCountManager.KIND_MONITOR, currentTaskId(), "gameLoginError", map);
    }

    public boolean uploadNetCorrect(Context context, int tid, String operation, String type, int httpStatus,
                                    Map<String, String> eventMap) {
        // The caller's map is copied first, so operation, type and result overwrite same-named
        // keys in it: eventMap {result=x, url=u} becomes {result=success, url=u, operation, type},
        // plus httpStatus.
        Map<String, String> map = net(eventMap, operation, type, "success");
        map.put("httpStatus", String.valueOf(httpStatus));
        return store(context, EventCountManager.KIND_MONITOR, tid, "uploadNetCorrect", map);
    }

    public boolean uploadNetError(Context context, int tid, String operation, String type, String errorMessage,
                                  String lib, String libVersion, Map<String, String> eventMap) {
        // As in uploadNetCorrect, the fixed keys win over eventMap; errorMessage, lib and
        // libVersion also replace any keys of the same name.
        Map<String, String> map = net(eventMap, operation, type, "fail");
        map.put("errorMessage", errorMessage);
        map.put("lib", lib);
        map.put("libVersion", libVersion);
        return store(context, EventCountManager.KIND_MONITOR, tid, "uploadNetError", map);
    }

    private static Map<String, String> net(Map<String, String> eventMap, String operation, String type, String result) {
        Map<String, String> map = strings(eventMap);
        map.put("operation", operation);
        map.put("type", type);
        map.put("result", result);
        return map;
    }

    private static int currentTaskId() {
        DfgaConfig config = ConfigLoader.getConfig();
        return config == null ? 0 : config.taskId;
    }

    /**
     * The checks run in order: a null context, or a task that TaskInfoManager rejects, drops the
     * event with a log line and returns false before the database is touched.
     */
    private boolean store(Context context, String kind, int tid, String eventId, Map<String, String> map) {
        if (context == null) {
            Logger.e("event " + eventId + " dropped: no context (initAppInfo first)");
            return false;
        }
        TaskInfo task = TaskInfoManager.getInstance().getTaskInfo(context, tid);
        if (!TaskInfoManager.getInstance().isValid(task)) {
            Logger.e("event " + eventId + " dropped: task " + tid + " is not initialised");
            return false;
        }
        // The map goes through strings again because uploadEvent passes the caller's map
        // unchanged; the copy also keeps later edits by the caller out of the stored body.
        String body = toEvent(task, eventId, strings(map)).toString();
        // insertEvent gives -1 when the row could not be written, which becomes false.
        return EventCountManager.getInstance().insertEvent(context, kind, tid, eventId, body) != -1;
    }

    /** The map's values as strings (callers hand in raw maps); a null map is empty. */
    private static Map<String, String> strings(Map<?, ?> map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /** An event as it is stored and sent. */
    public static JSONObject toEvent(TaskInfo task, String eventId, Map<String, String> attrs) {
        try {
            return new JSONObject()
                    .put("tid", task == null ? 0 : task.getTaskId())
                    .put("aid", task == null ? 0 : task.getAppId())
                    .put("cid", task == null ? 0 : task.getChannelId())
                    .put("ver", task == null ? "NULL" : task.getTaskVersion())
                    .put("eid", eventId)
                    .put("time", CommonUtils.getCurrentTime())
                    .put("attrs", new JSONObject(attrs));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
