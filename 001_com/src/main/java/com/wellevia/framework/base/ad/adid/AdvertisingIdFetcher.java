package com.wellevia.framework.base.ad.adid;

import android.content.Context;

import com.wellevia.framework.base.reflect.Reflect;

/**
 * Reads the Google advertising id through Play services' AdvertisingIdClient, found by
 * reflection; throws when Play services are not in the app.
 */
final class AdvertisingIdFetcher {
    private AdvertisingIdFetcher() {
    }

    static Info getInfo(Context context) throws Exception {
        // Throws ClassNotFoundException without Play services, so callers must catch.
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        // getAdvertisingIdInfo blocks and refuses to run on the main thread.
        Object info = Reflect.invokeStaticMethod(client, "getAdvertisingIdInfo", new Class[]{Context.class}, new Object[]{context});
        // The id can be all zeros when the user limits ad tracking.
        return new Info((String) info.getClass().getMethod("getId").invoke(info));
    }

    static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        String getId() {
            return id;
        }
    }
}
