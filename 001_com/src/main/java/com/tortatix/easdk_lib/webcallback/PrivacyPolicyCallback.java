/*
 * Web page callback for a privacy policy page. When the page loads it first shows a notice with
 * the time the policy was read, if one is recorded, and then reports through SdkEventBridge that
 * the policy was shown. Events and messages from the page are ignored.
 */
package com.tortatix.easdk_lib.webcallback;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.DateFormatUtils;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.ui.FragmentWebView;

import java.util.Locale;

public class PrivacyPolicyCallback implements FragmentWebView.WebCallback {

    /**
     * Shows nothing when there is no privacy state, when the state isn't marked as read, or when
     * the read time is 0. Otherwise the time is formatted as yyyy-MM-dd HH:mm:ss and put into the
     * ea_lib_agree_watch_alert_text format string.
     */
    private void showPrivacyDialog(Context context) {
        PrivacyStateBean privacyState = SdkCore.getInstance().getPrivacyState();
        if (privacyState == null) {
            return;
        }
        long readTime = privacyState.getReadTime();
        if (privacyState.isHaveRead() && readTime != 0) {
            new AlertDialog.Builder(context)
                    .setTitle(ResourceHelper.getString(context, "ea_lib_alert_title"))
                    .setMessage(String.format(Locale.getDefault(),
                            ResourceHelper.getString(context, "ea_lib_agree_watch_alert_text"),
                            DateFormatUtils.format(readTime, "yyyy-MM-dd HH:mm:ss")))
                    .setPositiveButton(ResourceHelper.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                        // The OK button needs no action beyond closing the dialog, and with
                        // setCancelable(false) it is the only way to close it.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    public void onPageLoaded(Context context) {
        showPrivacyDialog(context);
        // Runs whether or not a dialog appeared.
        SdkEventBridge.onPrivacyPolicyShown(context);
    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onMessage(String message) {

    }
}
