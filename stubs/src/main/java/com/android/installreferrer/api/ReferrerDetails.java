package com.android.installreferrer.api;

/** Stand-in (see InstallReferrerClient): never handed out, as no connection succeeds here. */
public abstract class ReferrerDetails {
    public abstract String getInstallReferrer();

    public abstract long getReferrerClickTimestampSeconds();

    public abstract long getInstallBeginTimestampSeconds();

    public abstract long getReferrerClickTimestampServerSeconds();

    public abstract long getInstallBeginTimestampServerSeconds();

    public abstract String getInstallVersion();

    public abstract boolean getGooglePlayInstantParam();
}
