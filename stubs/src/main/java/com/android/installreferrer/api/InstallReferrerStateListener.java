package com.android.installreferrer.api;

/** Stand-in (see InstallReferrerClient): the connection's outcome. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
