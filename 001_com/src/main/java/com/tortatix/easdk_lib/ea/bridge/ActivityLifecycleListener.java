/*
 * Declares callbacks that pass a host activity's lifecycle events, activity results and permission
 * results to an implementer, each with the Context they come from. The @Keep marks stop code
 * shrinking from removing or renaming these methods.
 */
package com.tortatix.easdk_lib.ea.bridge;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public interface ActivityLifecycleListener {

    @Keep
    void onCreate(Context context, Intent intent);

    @Keep
    void onNewIntent(Context context, Intent intent);

    @Keep
    void onPause(Context context);

    @Keep
    void onRestart(Context context);

    @Keep
    void onDestroy(Context context);

    @Keep
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    @Keep
    void onRequestPermissionResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

}
