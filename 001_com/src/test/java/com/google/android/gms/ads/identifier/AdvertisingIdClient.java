package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Test double of Google Play services' advertising id client (the device's Play services are not
 * here): every device has the one id below.
 */
public class AdvertisingIdClient {
    /**
     * Fixed, so tests can compare against this value.
     */
    public static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /**
     * The context is not used; every call returns an Info with ID.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return ID;
        }
    }
}
