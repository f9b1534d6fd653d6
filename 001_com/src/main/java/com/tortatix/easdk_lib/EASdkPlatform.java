package com.tortatix.easdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tortatix.easdk_lib.ea.bridge.ActivityLifecycleListener;

/**
 * Entry of the account SDK for the game's host screen and the channel plug-ins. The host forwards
 * its lifecycle here.
 */
public class EASdkPlatform implements ActivityLifecycleListener {
    private static volatile EASdkPlatform instance;
    private Activity activity;

    public static EASdkPlatform getInstance() {
        if (instance == null) {
            synchronized (EASdkPlatform.class) {
                if (instance == null) {
                    instance = new EASdkPlatform();
                }
            }
        }
        return instance;
    }

    /** The game's screen while it is alive, else null. */
    public Activity getActivity() {
        return activity;
    }

    public String getNDID(Context context) {
        return "";
    }

    @Override
    public void onCreate(Context context, Intent intent) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
        if (context == activity) {
            activity = null;
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
