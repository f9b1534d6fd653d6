package com.wellevia.dfga.sdk.utils;

import android.content.Context;

import com.wellevia.framework.base.ad.oaid.MiitSDKWrapper;

/** Whether the MIIT OAID SDK can be used in this app (it is disabled when the app lacks it). */
public final class MiitManager {
    private static MiitManager instance;
    private final boolean disabled;

    private MiitManager(Context context) {
        // Read once per instance; after release, the next getInstance checks again.
        disabled = !MiitSDKWrapper.getInstance().ifSupportMiitDevice(context);
    }

    public static synchronized MiitManager getInstance(Context context) {
        if (instance == null) {
            instance = new MiitManager(context);
        }
        return instance;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** Drops this manager once the OAID is fetched. */
    public void release() {
        // Locks the class as getInstance does. Holders of the old instance keep using it.
        synchronized (MiitManager.class) {
            instance = null;
        }
    }
}
