package com.brimemex.onesdk.onesdkcore;

/**
 * Stand-in for the OneSDK core's marker of classes kept by name (the OneSDK core is the host
 * framework that loads the channel plug-in; it is not in this repository nor served).
 */
public interface IProguard {
}
