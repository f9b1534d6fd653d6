package com.brimemex.onesdk.onesdkcore.framework;

/** Stand-in of the OneSDK core (not in this repo, not served): the end of a channel's logout. */
public interface IChannelLogout {
    void onChannelLogoutSucceed();
}
