package com.wellevia.dfga.sdk.utils;

import android.app.Application;
import android.content.Context;

import com.wellevia.dfga.sdk.action.UploadAction;
import com.wellevia.dfga.sdk.manager.AccessManager;
import com.wellevia.dfga.sdk.manager.CrashHandler;
import com.wellevia.dfga.sdk.manager.LifeCycleCallbackManager;
import com.wellevia.dfga.sdk.manager.UploadScheduler;

/**
 * What the SDK starts once per process: the device info (collected and saved), the crash handler,
 * the lifecycle callbacks, the uploads.
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run(Context context) {
        final Context app = context.getApplicationContext();
        // Runs on the single upload thread, so it finishes before any upload queued after it
        // there.
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccessManager.getInstance().getDeviceInfo(app);
            }
        });
        CrashHandler.getInstance().setContext(app);
        // Lifecycle callbacks need an Application; any other application context skips
        // registration.
        if (app instanceof Application) {
            LifeCycleCallbackManager.getInstance().registerCallbacks((Application) app);
        }
        // client and monitor events each on their own interval
        UploadScheduler.getInstance().init(app, UploadAction.CLIENT_OR_MONITOR);
    }
}
