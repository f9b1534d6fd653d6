package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in of the OneSDK core (not in this repo, not served): the result of a channel's pay. */
public interface IChannelPay {
    void onCommonChannelPaySucceed();

    void onCommonChannelPayFail(int code, String msg);

    void onCommonChannelPayCancelled();
}
