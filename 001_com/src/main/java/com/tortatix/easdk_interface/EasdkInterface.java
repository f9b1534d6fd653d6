package com.tortatix.easdk_interface;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The SDK's hold on the screen it is working on now (a pay screen while it runs). */
public final class EasdkInterface {
    private static final EasdkInterface INSTANCE = new EasdkInterface();
    /**
     * Weak, so a finished screen can be collected; readers must expect null.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private EasdkInterface() {
    }

    public static EasdkInterface getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        // Passing null clears the hold.
        this.activity = new WeakReference<>(activity);
    }
}
