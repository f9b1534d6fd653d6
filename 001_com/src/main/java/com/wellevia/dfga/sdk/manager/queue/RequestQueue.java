package com.wellevia.dfga.sdk.manager.queue;

import com.wellevia.dfga.sdk.manager.request.Request;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.concurrent.Executor;

/** Runs the scheduled requests, one after another, on the SDK's upload thread. */
public class RequestQueue {
    private Executor executor;

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Before setExecutor, a request is logged and dropped, not kept for later.
     */
    public void enqueue(Request request) {
        if (executor == null) {
            Logger.e("RequestQueue: no executor for " + request);
            return;
        }
        executor.execute(request);
    }
}
