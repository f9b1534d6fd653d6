package com.brimemex.onesdk.onesdkcore.param;

/** Stand-in of the OneSDK core (not in this repo, not served): one value of a channel's config. */
public class Param {
    private final String value;

    public Param(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
