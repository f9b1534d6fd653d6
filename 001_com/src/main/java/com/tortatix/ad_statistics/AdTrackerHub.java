/*
 * Holds one process-wide AdEventTracker and forwards calls to it. Every forwarding method does
 * nothing while no tracker has been set or after release().
 */
package com.tortatix.ad_statistics;

import java.util.HashMap;

public class AdTrackerHub {

    private static final AdTrackerHub INSTANCE = new AdTrackerHub();

    private AdTrackerHub() {

    }

    public static AdTrackerHub getInstance() {
        return INSTANCE;
    }

    private AdEventTracker tracker;

    /** AppsFlyer's purchase event (see AdEventTracker.trackPurchase). */
    public void trackPurchase(double purchaseAmount, String currencyType, HashMap<String, Object> map) {
        if (tracker != null) {
            tracker.trackPurchase(purchaseAmount, currencyType, map);
        }
    }

    /**
     * Replaces any earlier tracker. The channels enabled in AdConstant's static mask stay enabled.
     */
    public void setTracker(AdEventTracker tracker) {
        this.tracker = tracker;
    }

    public void trackEvent(String name, HashMap<String, Object> paramMap) {
        if (tracker != null) {
            tracker.trackEvent(name, paramMap);
        }
    }

    public void trackFacebookRegistration(HashMap<String, Object> paramMap, String registerType) {
        if (tracker != null) {
            tracker.trackFacebookRegistration(paramMap, registerType);
        }
    }

    public void trackFacebookCheckout(HashMap<String, Object> paramMap, double amount, String id, String currency) {
        if (tracker != null) {
            tracker.trackFacebookCheckout(paramMap, amount, id, currency);
        }
    }

    public AdEventTracker getTracker() {
        return tracker;
    }

    /** Facebook's purchase (see AdEventTracker.trackFacebookPurchase). */
    public void trackFacebookPurchase(double purchaseAmount, String currencyType, HashMap<String, Object> map) {
        if (tracker != null) {
            tracker.trackFacebookPurchase(purchaseAmount,currencyType,map);
        }
    }

    /**
     * Only drops the reference, after which the forwarding methods do nothing. Channels already
     * enabled in AdConstant remain enabled.
     */
    public synchronized void release() {
        tracker = null;
    }
}
