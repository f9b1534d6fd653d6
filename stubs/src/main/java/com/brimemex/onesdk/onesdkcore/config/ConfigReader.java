package com.brimemex.onesdk.onesdkcore.config;

import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.Map;

/**
 * Stand-in of the OneSDK core (not in this repo, not served): a channel's config source; the core
 * reads the channel's init config through it when it loads the channel.
 */
public abstract class ConfigReader {
    public abstract Map<String, Param> readInitConfig();
}
