package com.wellevia.framework.base.ad.oaid;

import android.content.Context;

/** Public entry to MiitHelper: one helper for the process. */
public final class MiitSDKWrapper {
    private static final MiitSDKWrapper INSTANCE = new MiitSDKWrapper();
    private MiitHelper helper;

    private MiitSDKWrapper() {
    }

    public static MiitSDKWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized void initMiitSDK(Context context, OnGetOaidListener listener) {
        if (helper == null) {
            // Created once with the application context; later calls reuse it and ignore their
            // context.
            helper = new MiitHelper(context.getApplicationContext());
        }
        // Every call hands its listener to the same helper.
        helper.getOaid(listener);
    }

    /** Whether the MIIT OAID SDK is in the app. */
    public boolean ifSupportMiitDevice(Context context) {
        try {
            // Only checks that the class is present; no device check is made.
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
