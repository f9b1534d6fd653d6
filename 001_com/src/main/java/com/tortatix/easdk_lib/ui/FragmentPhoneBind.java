/*
 * Page state lives in two static fields shared by every instance: the callback the opening flow
 * registers and the host activity of the page most recently shown. Cancelling (both header buttons
 * and system back) and a successful bind go to the callback when one is set, and only without one
 * does the page exit itself. The returned account replaces the session before the callback hears
 * of it.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.ApiService;

/**
 * Binds a phone to the logged-in account (a code sent to it, then the bind); the bind flow that
 * opened it (setCallback) hears the result and closes it (close).
 */
public class FragmentPhoneBind extends BasePhoneFragment {
    /**
     * Stays set after the page closes until setCallback replaces it; null means the page handles
     * cancel and success by exiting.
     */
    private static PhoneBindCallback callback;
    /**
     * Set in onFragmentContext; close() finishes it and clears it, so a second close() does
     * nothing.
     */
    private static Activity shown;

    public interface PhoneBindCallback {
        void onCancel();

        void onBindSuccess(CommonLoginBean result);
    }

    public static void setCallback(PhoneBindCallback phoneBindCallback) {
        callback = phoneBindCallback;
    }

    /** Closes the screen that shows the page. */
    public static void close() {
        if (shown != null) {
            shown.finish();
            shown = null;
        }
    }

    @Override
    protected void onFragmentContext(Context fragmentContext) {
        // Records the host so close() can end it from outside the page.
        shown = hostActivity;
    }

    @Override
    protected void onLoginContext(Context loginContext) {
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView titleView) {
        titleView.setTitleText(ResourceHelper.getString(hostActivity, "ea_lib_phone_bind_title"));
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                cancel();
            }

            @Override
            public void clickNavClose() {
                cancel();
            }
        });
    }

    private void cancel() {
        if (callback != null) {
            // With a callback the page is not exited here; the callback decides, for example by
            // calling close().
            callback.onCancel();
        } else {
            exit();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void styleTextView(TextView tipTextView) {
        tipTextView.setText(ResourceHelper.getString(hostActivity, "ea_lib_phone_top_text"));
    }

    @Override
    protected void styleActionButton(Button actionButton) {
        actionButton.setOnClickListener(v -> sendCode());
    }

    @Override
    protected void styleLoginButton(Button loginButton) {
        loginButton.setText(ResourceHelper.getString(hostActivity, "ea_lib_phone_bind_text"));
        loginButton.setOnClickListener(v -> {
            String phone = phoneNumberInput.getText().toString();
            String code = passwordInput.getText().toString();
            // A failed check stops here; nothing is sent.
            if (!checkPhoneAndCode(phone, code)) {
                return;
            }
            // The account comes from getCurrentLoginBean, and its login type goes with the bind
            // request along with the prefix shown in phoneCodeView.
            CommonLoginBean account = SdkCore.getInstance().getCurrentLoginBean();
            ApiService.bindPhone(hostActivity, account.getLoginId(), account.getLoginType(), account.getToken(), phone,
                    phoneCodeView.getText().toString(), code).subscribe(new PhoneCallback(this) {
                @Override
                protected void onSuccess(Object o) {
                    CommonLoginBean bound = (CommonLoginBean) o;
                    // Stored first so the callback and later pages read the bound account.
                    SdkCore.getInstance().setLoginBean(bound);
                    if (callback != null) {
                        callback.onBindSuccess(bound);
                    } else {
                        exit();
                    }
                }
            });
        });
    }

    @Override
    protected void styleHintView(TextView hintView) {
        hintView.setVisibility(View.GONE);
    }
}
