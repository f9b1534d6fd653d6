package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in of the OneSDK core (not in this repo, not served): the result of a channel's init. */
public interface IChannelInit {
    void onChannelInitSucceed();
}
