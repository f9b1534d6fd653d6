/*
 * Holds one process-wide set of activities through an instance created when the class loads;
 * callers register and unregister each activity, and an added activity stays referenced until it
 * is removed.
 */
package com.tortatix.easdk_base.common;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private HashSet<Activity> activities = new HashSet<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
