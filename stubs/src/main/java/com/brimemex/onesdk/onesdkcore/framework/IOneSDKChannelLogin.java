package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in of the OneSDK core (not in this repo, not served): the answer of OneSDK's login exchange. */
public interface IOneSDKChannelLogin {
    void onOneSDKChannelLoginSucceed(String msg);

    void onOneSDKChannelLoginFailed(int errorCode, String msg);
}
