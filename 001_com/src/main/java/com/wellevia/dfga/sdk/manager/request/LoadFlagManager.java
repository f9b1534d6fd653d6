package com.wellevia.dfga.sdk.manager.request;

/** Whether loading the MIIT SDK is stopped for this process (STOP_TO_LOAD_MIIT_SDK). */
public final class LoadFlagManager {
    private static final LoadFlagManager INSTANCE = new LoadFlagManager();
    /**
     * volatile so a change is seen across threads. It defaults to false, which allows loading.
     */
    private volatile boolean miitLoadDisabled;

    private LoadFlagManager() {
    }

    public static LoadFlagManager getInstance() {
        return INSTANCE;
    }

    public boolean isMiitLoadDisabled() {
        return miitLoadDisabled;
    }
}
