package com.brimemex.onesdk.onesdkcore.locale;

/** Stand-in of the OneSDK core (not in this repo, not served): its UI language settings. */
public class OneSDKLocalConfig {
    public enum LocaleMode {
        TRADITIONAL_CHINESE
    }
}
