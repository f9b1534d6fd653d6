package com.brimemex.onesdk.onesdkcore.net;

/** Stand-in of the OneSDK core (not in this repo, not served): its network settings. */
public class DownloadParams {
    /** Which of OneSDK's server regions a game uses. */
    public enum NetMode {
        OVERSEAS_Taiwan
    }
}
