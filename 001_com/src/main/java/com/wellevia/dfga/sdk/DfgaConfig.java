package com.wellevia.dfga.sdk;

/** One task's settings, built by DfgaPlatform.initAppInfo. */
public class DfgaConfig {
    /** Events kept in the store at most; the oldest go first. */
    public static final int DEFAULT_DB_SIZE = 5000;

    public int taskId;
    public int appId;
    public int channelId;
    public String taskVersion;
    public AccessType accessType;
    public int dbSize = DEFAULT_DB_SIZE;
    public String adId;
    public OnGetUUIDCallback onGetUUIDCallback;

    public interface OnGetUUIDCallback {
        void onCallback(String uuid);
    }
}
