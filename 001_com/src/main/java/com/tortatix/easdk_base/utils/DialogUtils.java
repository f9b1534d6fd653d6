/*
 * Shows and hides the LoadingDialog that screens put up during requests; callers keep the returned
 * dialog and hand it back to dismissDialog.
 */
package com.tortatix.easdk_base.utils;

import android.app.Dialog;
import android.content.Context;

import com.tortatix.easdk_base.ui.view.LoadingDialog;

public final class DialogUtils {
    private DialogUtils() {
    }

    /** Shows and returns a loading dialog. */
    public static Dialog showDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Null and already-hidden dialogs are skipped, so dismissing twice does nothing more.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
