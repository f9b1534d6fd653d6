/*
 * Keeps task info per task id in a memory map backed by SdkConfig storage. saveTaskInfo writes to
 * both, getTaskInfo prefers memory and falls back to storage, and isValid checks the ids. Map
 * access is synchronized on the singleton.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;

import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.model.TaskInfo;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p> 项目信息管理类
 */
public class TaskInfoManager {
    private static class SingletonHolder {
        private static final TaskInfoManager instance = new TaskInfoManager();
    }

    public static TaskInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    //  通过saveTaskInfo(Context, DfgaConfig)方法的调用完成存储
    //  通过getTaskInfo(Context, int)方法的调用完成读取
    private HashMap<String, TaskInfo> taskInfoMap;

    private TaskInfoManager() {
        taskInfoMap = new HashMap<>();
    }

    /**
     * Keys are the tid as a string, for example 12 becomes "12". A value read from storage is
     * returned but not put into the map, so each lookup of an unsaved tid reads storage again.
     */
    public synchronized TaskInfo getTaskInfo(Context context, int tid) {
        TaskInfo taskInfo;
        String desc;
        if (taskInfoMap.containsKey(String.valueOf(tid))) {
            taskInfo = taskInfoMap.get(String.valueOf(tid));
            desc = "---TaskInfoManager---get TaskInfo from memory taskInfo:" + taskInfo;
        } else {
            // 若taskMap中未存在当前tid对应的taskInfo 则从持久化存储中读取
            taskInfo = SdkConfig.getTaskInfo(context, tid);
            desc = "---TaskInfoManager---get TaskInfo from disk taskInfo:" + taskInfo;
        }
        Logger.v(desc);
        return taskInfo;
    }

    /**
     * Saving the same tid again replaces the earlier entry both in memory and in storage. The log
     * line reads the entry back from storage.
     */
    public synchronized void saveTaskInfo(Context context, DfgaConfig config) {
        int tid = config.taskId;
        TaskInfo taskInfo = new TaskInfo(tid, config.appId, config.channelId, config.taskVersion);
        taskInfoMap.put(String.valueOf(tid), taskInfo);
        SdkConfig.saveTaskInfo(context, taskInfo);
        Logger.d("---TaskInfoManager---" + SdkConfig.getTaskInfo(context, tid).toString());
    }

    /**
     * Null is invalid. A tid or appId of zero or less is logged and returns false, or throws
     * IllegalStateException in debug mode. For example, tid 0 in a release build returns false
     * before appId is checked.
     */
    public boolean isValid(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        } else {
            if (taskInfo.getTaskId() <= 0) {
                Logger.e("taskInfo: tid = " + taskInfo.getTaskId());
                if (Logger.isDebugMode()) {
                    throw new IllegalStateException("please call init app info first. tid = " + taskInfo.getTaskId());
                }
                return false;
            }

            if (taskInfo.getAppId() <= 0) {
                Logger.e("taskInfo: aid = " + taskInfo.getAppId());
                if (Logger.isDebugMode()) {
                    throw new IllegalStateException("please call initAppInfo first. aid:" + taskInfo.getAppId());
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Joins entries with ", " in HashMap iteration order, which is not insertion order. An empty
     * map gives an empty string.
     */
    public synchronized String describeTaskInfos() {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, TaskInfo>> it = taskInfoMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TaskInfo> entry = it.next();
            TaskInfo info = entry.getValue();
            sb.append(info.toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
