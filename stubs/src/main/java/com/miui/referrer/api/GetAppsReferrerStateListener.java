package com.miui.referrer.api;

/** Stand-in (see GetAppsReferrerClient): the connection's outcome. */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
