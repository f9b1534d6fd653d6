/*
 * Declares two analytics calls: initAppInfo with an activity, app id and key, and logEvent.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;

import java.util.HashMap;

/** An analytics service behind OneSDKAnalyticsAPI. */
public interface IOneSDKAnalytics {
    void initAppInfo(Activity activity, String appId, String appKey);

    void logEvent(String eventId, HashMap eventAttriMap);
}
