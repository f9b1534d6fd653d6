package com.wellevia.dfga.sdk.action;

/** What an upload round sends: client events, monitor events, both, or each on its own schedule. */
public enum UploadAction {
    /**
     * Request hands one of these to UploadScheduler.onAction.
     */
    CLIENT, MONITOR, CLIENT_AND_MONITOR, CLIENT_OR_MONITOR
}
