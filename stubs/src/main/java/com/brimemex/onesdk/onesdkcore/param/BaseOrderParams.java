package com.brimemex.onesdk.onesdkcore.param;

/** Stand-in of the OneSDK core (not in this repo, not served): the order a channel makes for a pay. */
public abstract class BaseOrderParams {
}
