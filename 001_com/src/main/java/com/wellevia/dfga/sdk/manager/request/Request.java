package com.wellevia.dfga.sdk.manager.request;

import com.wellevia.dfga.sdk.action.UploadAction;
import com.wellevia.dfga.sdk.manager.UploadScheduler;

/** One scheduled upload action; run on the request queue's thread, it hands the action to the scheduler. */
public class Request<T> implements Runnable {
    private final UploadAction action;
    private String tag;

    public Request(UploadAction action) {
        this.action = action;
    }

    /**
     * Returns this so calls chain. The tag only appears in toString, for logs.
     */
    public Request<T> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes the request.
        UploadScheduler.getInstance().onAction(action);
    }

    @Override
    public String toString() {
        return "Request{action=" + action + ", tag=" + tag + "}";
    }
}
