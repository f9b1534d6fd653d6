/*
 * Holds one single-thread executor, which runs submitted SDK work in order on one daemon thread,
 * and the application context that callers set last.
 */
package com.wellevia.dfga.sdk.utils;

import android.content.Context;

import com.wellevia.dfga.sdk.support.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The SDK's upload thread and the application context that initAppInfo hands in. */
public final class ExecutorProvider {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("DfgaUpload-Thread"));
    /**
     * volatile, so a context set on one thread is seen by the others; it is null until setContext
     * is first called.
     */
    private static volatile Context context;

    private ExecutorProvider() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void setContext(Context ctx) {
        // Only the application context is kept, never the passed component itself; ctx must not be
        // null.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
