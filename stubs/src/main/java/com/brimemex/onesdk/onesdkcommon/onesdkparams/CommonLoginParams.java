package com.brimemex.onesdk.onesdkcommon.onesdkparams;

/**
 * Stand-in of the OneSDK core (not in this repo, not served): what a channel's login hands to
 * OneSDK's login exchange.
 */
public class CommonLoginParams {
    private String channelUid;
    private String channelToken;

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }
}
