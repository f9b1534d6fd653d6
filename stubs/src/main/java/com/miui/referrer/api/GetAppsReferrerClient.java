package com.miui.referrer.api;

import android.content.Context;

/**
 * Stand-in for the Xiaomi GetApps store's install referrer client (not served here; AppsFlyer
 * uses it when present). This machine has no such store: a connection always ends with
 * SERVICE_UNAVAILABLE.
 */
public abstract class GetAppsReferrerClient {
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final Companion Companion = new Companion();

    public abstract void startConnection(GetAppsReferrerStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract GetAppsReferrerDetails getInstallReferrer();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient() {
                @Override
                public void startConnection(GetAppsReferrerStateListener listener) {
                    listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
                }

                @Override
                public void endConnection() {
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public GetAppsReferrerDetails getInstallReferrer() {
                    throw new IllegalStateException("not connected");
                }
            };
        }
    }
}
