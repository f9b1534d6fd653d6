package com.wellevia.dfga.sdk.utils.state;

import android.content.Context;

import com.wellevia.dfga.sdk.manager.LifeCycleCallbackManager;

/** The app's state when the device info is read: "background" or "foreground". */
public final class StateReader {
    private StateReader() {
    }

    public static String read(Context context) {
        // Only two answers, taken from the lifecycle manager at the moment of the call.
        return LifeCycleCallbackManager.getInstance().isRunningInBackground() ? "background" : "foreground";
    }
}
