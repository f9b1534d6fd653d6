package com.brimemex.onesdk.onesdkcore.framework;

/**
 * Stand-in for the OneSDK core's facade of the game's OneSDK settings: the app id, app key and
 * channel id that the host was configured with (setAppInfo is the host's part).
 */
public enum OneSDKDevFacade {
    INSTANCE;

    private int appId;
    private String appKey = "";
    private int channelId;

    public void setAppInfo(int appId, String appKey, int channelId) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }
}
