/*
 * Process-wide entry point that owns two DfgaAnalytics trackers: a game-task tracker created and
 * initialised in the constructor, and an SDK-task tracker created on the first call to
 * getOneSDKAnalytics. Each takes its activity from OneSDKContext.getGameActivity() when it is
 * created. If that activity is null, the tracker never stores a context and drops its events.
 * logEvent forwards only to the game-task tracker.
 */
package com.brimemex.onesdk.analytics;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.IProguard;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;

import java.util.HashMap;

public final class OneSDKAnalyticsAPI implements IProguard {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly built instance.
     */
    private static volatile OneSDKAnalyticsAPI INSTANCE;

    private IOneSDKAnalytics mIOneSDKAnalytics;

    private DfgaAnalytics mOneSDKDfgaAnalytics;

    private OneSDKAnalyticsAPI() {
        initAppInfo();
    }

    public static OneSDKAnalyticsAPI getInstance() {
        if (INSTANCE == null) {
            synchronized (OneSDKAnalyticsAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OneSDKAnalyticsAPI();
                }
            }
        }
        return INSTANCE;
    }

    @Deprecated
    public static OneSDKAnalyticsAPI getInstance(Context context) {
        return getInstance();
    }

    private void initAppInfo() {
        if (mIOneSDKAnalytics == null) {
            mIOneSDKAnalytics = new DfgaAnalytics(DfgaAnalytics.GAME_TASK_ID);
            mIOneSDKAnalytics.initAppInfo(OneSDKContext.getGameActivity(), String.valueOf(OneSDKDevFacade.INSTANCE.getAppId()), OneSDKDevFacade.INSTANCE.getAppKey());
        }
    }

    /**
     * Built lazily with ONE_TASK_ID; the empty appId and appKey have no effect because
     * DfgaAnalytics ignores both arguments.
     */
    public DfgaAnalytics getOneSDKAnalytics() {
        if (mOneSDKDfgaAnalytics == null) {
            mOneSDKDfgaAnalytics = new DfgaAnalytics(DfgaAnalytics.ONE_TASK_ID);
            mOneSDKDfgaAnalytics.initAppInfo(OneSDKContext.getGameActivity(), "", "");
        }
        return mOneSDKDfgaAnalytics;
    }

    public void logEvent(String eventId, HashMap eventAttriMap) {
        if (mIOneSDKAnalytics != null) {
            mIOneSDKAnalytics.logEvent(eventId, eventAttriMap);
        }
    }
}
