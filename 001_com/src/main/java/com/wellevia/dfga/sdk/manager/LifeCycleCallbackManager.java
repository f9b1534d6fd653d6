/*
 * Tracks whether any activity of the app is visible by counting onActivityStarted against
 * onActivityStopped in a registered lifecycle callback. isRunningInBackground reports true when
 * that count is zero.
 */
package com.wellevia.dfga.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellevia.dfga.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @ 简述: Activity的生命周期管理
 */

public class LifeCycleCallbackManager {

    private final AtomicInteger activityCounter = new AtomicInteger(0);

    private static class SingletonHolder {
        private static LifeCycleCallbackManager instance = new LifeCycleCallbackManager();
    }

    public static LifeCycleCallbackManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each call registers one more callback, so two calls count every start and stop twice. Before
     * the first call the count stays 0, so the app reads as being in the background.
     */
    public void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("---LifeCycleCallbackManager---onActivityStarted:" + activity.getComponentName().getClassName());
                activityCounter.getAndIncrement();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d("---LifeCycleCallbackManager---onActivityStopped:" + activity.getComponentName().getClassName());
                activityCounter.getAndDecrement();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
    }

    /**
     * Example: A started gives 1, B started gives 2 and A stopped gives 1, so the app is in the
     * foreground. Stopping B then gives 0 and a result of true.
     */
    public boolean isRunningInBackground() {
        Logger.d("---LifeCycleCallbackManager---isRunningInBackGround: " + (activityCounter.get() == 0));
        return activityCounter.get() == 0;
    }
}
