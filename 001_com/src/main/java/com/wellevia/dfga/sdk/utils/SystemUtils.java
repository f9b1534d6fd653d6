package com.wellevia.dfga.sdk.utils;

import java.util.Set;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** The live threads of the process. */
    public static Set<Thread> getAllThreads() {
        // A snapshot of live threads; it also captures every stack trace, which makes it costly.
        return Thread.getAllStackTraces().keySet();
    }
}
