/*
 * Holds a task's three numeric ids and its version string as an immutable value: all four fields
 * are set once in the constructor and only read afterwards.
 */
package com.wellevia.dfga.sdk.model;

/** A task's ids and version, as initAppInfo gave them. */
public class TaskInfo {
    private final int taskId;
    private final int appId;
    private final int channelId;
    private final String taskVersion;

    public TaskInfo(int taskId, int appId, int channelId, String taskVersion) {
        this.taskId = taskId;
        this.appId = appId;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    @Override
    public String toString() {
        // Uses the short keys tid, aid, cid and ver; a null version prints as the text null.
        return "TaskInfo{tid=" + taskId + ", aid=" + appId + ", cid=" + channelId + ", ver=" + taskVersion + "}";
    }
}
