package com.brimemex.onesdk.onesdkcore.onesdk;

/** Stand-in of the OneSDK core (not in this repo, not served): callbacks of its API. */
public interface IOneSDKAPICallback {
    /** Told when the core has handled a call (a role report, a lifecycle event). */
    interface ICompleteCallback {
        void onComplete();
    }
}
