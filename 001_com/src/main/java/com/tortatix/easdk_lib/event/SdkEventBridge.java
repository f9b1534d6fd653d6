package com.tortatix.easdk_lib.event;

import android.content.Context;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.tortatix.easdk_base.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/** The account screens' events, to the app's event tracking (AppsFlyer, which the SDK starts). */
public final class SdkEventBridge {
    private SdkEventBridge() {
    }

    /**
     * Every event is logged, then sent to AppsFlyer with the application context; events without
     * values send an empty map.
     */
    private static void log(Context context, String name, Map<String, Object> values) {
        Logger.info("SdkEventBridge " + name + " " + values);
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), name, values);
    }

    /** The find-guest screen's confirm button was tapped. */
    public static void reportFindGuestClick(Context context) {
        log(context, "ea_find_guest_click", new HashMap<>());
    }

    /** A bind's outcome ("success" or "failed") under the bind type's event name. */
    public static void logBindResult(Context context, String eventName, String result) {
        Map<String, Object> values = new HashMap<>();
        // The only value is "result"; the name is one such as bindEventName("google"), which gives
        // "ea_bind_google".
        values.put("result", result);
        log(context, eventName, values);
    }

    /** The phone bind screen was opened. */
    public static void logPhoneBindShow(Context context) {
        log(context, "ea_phone_bind_show", new HashMap<>());
    }

    /** The user center opened. */
    public static void onUserCenterShow(Context context) {
        log(context, "ea_user_center_show", new HashMap<>());
    }

    /**
     * The help tab was tapped.
     */
    public static void onHelpTabClick(Context context) {
        log(context, "ea_help_tab_click", new HashMap<>());
    }

    /** The player's uid before the account goes (account deletion). */
    public static void reportUid(Context context, Map<String, String> values) {
        // The copy is needed because a Map<String, String> is not a Map<String, Object> in Java.
        log(context, "ea_report_uid", new HashMap<String, Object>(values));
    }

    /** The privacy policy's web page was shown. */
    public static void onPrivacyPolicyShown(Context context) {
        log(context, "ea_privacy_policy_show", new HashMap<>());
    }

    /** The privacy web page was shown. */
    public static void onPrivacyPageShown(Context context) {
        log(context, "ea_privacy_page_show", new HashMap<>());
    }

    /** An event a web page of the SDK reports, under its own name. */
    public static void logWebEvent(Context context, String event) {
        // The page's name goes out as it is, with no prefix.
        log(context, event, new HashMap<>());
    }

    /** A message a web page of the SDK shows. */
    public static void showWebToast(Context context, String message) {
        // Shown with the application context; no event is logged.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
