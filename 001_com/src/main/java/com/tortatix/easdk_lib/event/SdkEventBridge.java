package com.tortatix.easdk_lib.event;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.tortatix.easdk_base.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

/** The account screens' events, to the app's event tracking (AppsFlyer, which the SDK starts). */
public final class SdkEventBridge {
    private SdkEventBridge() {
    }

    private static void log(Context context, String name, Map<String, Object> values) {
        Logger2.info("SdkEventBridge " + name + " " + values);
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), name, values);
    }

    /** The find-guest screen's confirm button was tapped. */
    public static void reportFindGuestClick(Context context) {
        log(context, "ea_find_guest_click", new HashMap<>());
    }

    /** A bind's outcome ("success" or "failed") under the bind type's event name. */
    public static void logBindResult(Context context, String eventName, String result) {
        Map<String, Object> values = new HashMap<>();
        values.put("result", result);
        log(context, eventName, values);
    }

    /** The phone bind screen was opened. */
    public static void logPhoneBindShow(Context context) {
        log(context, "ea_phone_bind_show", new HashMap<>());
    }
}
