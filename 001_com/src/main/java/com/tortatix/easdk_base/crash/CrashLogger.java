package com.tortatix.easdk_base.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Forwards log messages and custom keys to Firebase Crashlytics.
 */
public class CrashLogger {
    /**
     * Each call fetches the shared Crashlytics instance, so no state is held here.
     */
    public static void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
