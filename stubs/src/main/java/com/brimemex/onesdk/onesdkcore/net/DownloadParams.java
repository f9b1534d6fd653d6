package com.brimemex.onesdk.onesdkcore.net;

/** Stand-in for the OneSDK core's network settings: the net mode the host runs in. */
public final class DownloadParams {
    public enum NetMode {
        MAINLAND, OVERSEAS_Taiwan
    }

    private static NetMode netMode = NetMode.OVERSEAS_Taiwan;

    private DownloadParams() {
    }

    public static void setNetMode(NetMode mode) {
        netMode = mode;
    }

    public static boolean checkMainLand() {
        return netMode == NetMode.MAINLAND;
    }
}
