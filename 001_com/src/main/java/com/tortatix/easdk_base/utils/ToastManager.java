/*
 * Keeps one lazily made, app-wide instance that holds the application context and the last toast,
 * which is cancelled before a new one shows.
 */
package com.tortatix.easdk_base.utils;

import android.content.Context;
import android.widget.Toast;

/** The SDK's short hints; a new hint replaces the one still showing. */
public final class ToastManager {
    private static ToastManager instance;
    private final Context context;
    private Toast toast;

    private ToastManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot make two instances; the context of any later call is
     * ignored.
     */
    public static synchronized ToastManager getInstance(Context context) {
        if (instance == null) {
            instance = new ToastManager(context);
        }
        return instance;
    }

    public void makeCommonToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
