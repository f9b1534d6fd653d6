package com.wellevia.dfga.sdk.manager;

import android.content.Context;

import com.wellevia.dfga.sdk.utils.Logger;

/** Reports the SDK's own faults to the log. */
public final class ErrorReporterHelper {
    private ErrorReporterHelper() {
    }

    /**
     * context must not be null. The message only goes to the log.
     */
    public static void report(Context context, String message) {
        Logger.e("DfgaSDK error (" + context.getPackageName() + "): " + message);
    }
}
