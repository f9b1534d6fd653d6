package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in of the OneSDK core (not in this repo, not served): a listener of a channel's extra function. */
public interface IOneSDKListener {
}
