package com.wellevia.framework.base.ad.oaid;

/** A queued OAID listener with its request number (for the log). */
class ListenerEntry {
    final OnGetOaidListener callback;
    /**
     * Only labels log lines; it plays no part in ordering.
     */
    final int index;

    ListenerEntry(OnGetOaidListener callback, int index) {
        this.callback = callback;
        this.index = index;
    }
}
