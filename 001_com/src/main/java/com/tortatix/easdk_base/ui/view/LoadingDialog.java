/*
 * A bare spinner dialog that DialogUtils shows while a request runs.
 */
package com.tortatix.easdk_base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/** A spinner over the screen while a request runs; back does not close it. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        // With cancelable off, neither back nor a touch outside closes it; only an explicit
        // dismiss does.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            // A transparent window background leaves just the spinner visible, without the
            // dialog's frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
