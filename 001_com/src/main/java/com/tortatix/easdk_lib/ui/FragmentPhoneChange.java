/*
 * Sends the code to the new number through the base page, then posts the number, prefix and code
 * with the session's login id and token. On success the returned account replaces the session, the
 * host activity's result is set to 10015, and the page exits; the header's back arrow only returns
 * to the previous page and its close ends the flow.
 */
package com.tortatix.easdk_lib.ui;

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
 * Moves a phone account to another number: a code sent to the new number, then the change. The
 * user center reloads the account (10015) when the page closes after it.
 */
public class FragmentPhoneChange extends BasePhoneFragment {

    /**
     * Neither context hook is needed here, so both do nothing.
     */
    @Override
    protected void onFragmentContext(Context fragmentContext) {
    }

    @Override
    protected void onLoginContext(Context loginContext) {
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView titleView) {
        titleView.setTitleText(ResourceHelper.getString(hostActivity, "ea_lib_account_update_phone"));
        titleView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                navigateBack();
            }

            @Override
            public void clickNavClose() {
                exit();
            }
        });
    }

    @Override
    protected void styleTextView(TextView tipTextView) {
        tipTextView.setText(ResourceHelper.getString(hostActivity, "ea_lib_phone_change_top_text"));
    }

    @Override
    protected void styleActionButton(Button actionButton) {
        actionButton.setOnClickListener(v -> sendCode());
    }

    @Override
    protected void styleLoginButton(Button loginButton) {
        // The submit button reuses the title's text.
        loginButton.setText(ResourceHelper.getString(hostActivity, "ea_lib_account_update_phone"));
        loginButton.setOnClickListener(v -> {
            String phone = phoneNumberInput.getText().toString();
            String code = passwordInput.getText().toString();
            // Invalid input stops here, with nothing sent.
            if (!checkPhoneAndCode(phone, code)) {
                return;
            }
            // Unlike the bind page this reads getLoginBean, the same session that the success
            // handler later overwrites.
            CommonLoginBean account = SdkCore.getInstance().getLoginBean();
            ApiService.changePhone(hostActivity, account.getLoginId(), account.getToken(), phone, phoneCodeView.getText().toString(), code)
                    .subscribe(new PhoneCallback(this) {
                        @Override
                        protected void onSuccess(Object o) {
                            SdkCore.getInstance().setLoginBean((CommonLoginBean) o);
                            // Set before exit() so the result is already in place if the host
                            // activity ends; the code tells the opener to reload the account.
                            hostActivity.setResult(10015);
                            exit();
                        }
                    });
        });
    }

    @Override
    protected void styleHintView(TextView hintView) {
        hintView.setVisibility(View.GONE);
    }
}
