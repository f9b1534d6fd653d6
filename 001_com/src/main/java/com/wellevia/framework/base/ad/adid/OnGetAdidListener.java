/*
 * Callback invoked with a single string result when an advertising id lookup completes.
 */
package com.wellevia.framework.base.ad.adid;

public interface OnGetAdidListener {
    void onAdidComplete(String msg);
}
