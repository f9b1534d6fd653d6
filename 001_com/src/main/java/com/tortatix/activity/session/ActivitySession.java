package com.tortatix.activity.session;

import com.tortatix.activity.dialog.ActivityDialog;

/**
 * A page the SDK shows itself: its ActivityDialog, which the native actions (image pick and
 * upload, close) work on.
 */
public class ActivitySession {
    private final ActivityDialog mDialog;

    public ActivitySession(ActivityDialog dialog) {
        mDialog = dialog;
    }

    /**
     * The dialog given at construction; it is never replaced.
     */
    public ActivityDialog getDialog() {
        return mDialog;
    }
}
