package com.brimemex.onesdk.onesdkcore.framework;

/**
 * Stand-in of the OneSDK core (not in this repo, not served): the results of a login, first the
 * channel's own, then OneSDK's.
 */
public interface IChannelLogin {
    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int code, String msg);

    void onCommonChannelLoginCancelled();

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int code, String msg);
}
