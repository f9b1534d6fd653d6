package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

/** Stand-in for the OneSDK core's holder of the game's activity, which the host sets. */
public final class OneSDKContext {
    private static Activity gameActivity;

    private OneSDKContext() {
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }
}
