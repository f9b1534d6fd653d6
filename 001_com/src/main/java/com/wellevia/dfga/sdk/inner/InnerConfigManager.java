package com.wellevia.dfga.sdk.inner;

import android.content.Context;

import com.wellevia.dfga.sdk.utils.Logger;
import com.wellevia.dfga.sdk.utils.MiitManager;

/** The SDK's inner settings for the task last initialised: upload intervals, the MIIT SDK. */
public final class InnerConfigManager {
    private static final InnerConfigManager INSTANCE = new InnerConfigManager();
    /** Seconds between uploads of client events and of monitor events. */
    private static final int CLIENT_UPLOAD_INTERVAL = 30;
    private static final int MONITOR_UPLOAD_INTERVAL = 60;

    private InnerConfigManager() {
    }

    public static InnerConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs: tid has no effect on the intervals below.
     */
    public void update(Context context, int tid) {
        Logger.d("InnerConfigManager update tid = " + tid);
    }

    /** The MIIT SDK is loaded only when the app carries it. */
    public boolean canLoadMiitSdk(Context context) {
        // false whenever MiitManager reports itself disabled.
        return !MiitManager.getInstance(context).isDisabled();
    }

    /**
     * context is unused; every task gets the same 30 s, and 60 s for monitor events.
     */
    public int getClientUploadInterval(Context context) {
        return CLIENT_UPLOAD_INTERVAL;
    }

    public int getMonitorUploadInterval(Context context) {
        return MONITOR_UPLOAD_INTERVAL;
    }
}
