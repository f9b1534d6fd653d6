/*
 * One page serves two flows chosen by its arguments: a plain phone login, and a bind of the phone
 * to the current account. A plain login hands the returned account to LoginHelper.onAccount as any
 * other login does; a bind shows a success toast, then either does the same or, when no login is
 * wanted, only stores the account and returns to the previous page. Both flows stop before any
 * request when checkPhoneAndCode rejects the input.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.ApiService;

/**
 * Phone login ("au"): a code sent to the number, then the login with it. With ea_bind the phone is
 * bound to the logged-in account instead; ea_need_login then says whether its player logs in
 * afterwards (the user center binds without a new login).
 */
public class FragmentPhoneLogin extends BasePhoneFragment {
    /**
     * False unless the arguments set ea_bind; it picks the title, the button text and the request.
     */
    private boolean bind;
    /**
     * Stays true both with no arguments and when the key is absent, so only an explicit false
     * skips the login after a bind.
     */
    private boolean needLogin = true;

    @Override
    protected void initData() {
        // The base class's setup runs before the arguments are read.
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Example: the login screen passes ea_bind false and ea_need_login true, giving a
            // plain login titled and labelled for login.
            bind = bundle.getBoolean("ea_bind");
            needLogin = bundle.getBoolean("ea_need_login", true);
        }
    }

    @Override
    protected void onFragmentContext(Context fragmentContext) {
    }

    @Override
    protected void onLoginContext(Context loginContext) {
    }

    @Override
    protected void styleTitleView(SdkHeadTitleView titleView) {
        titleView.setTitleText(ResourceHelper.getString(hostActivity, bind ? "ea_lib_phone_bind_title" : "ea_lib_phone_login_title"));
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
        tipTextView.setText(ResourceHelper.getString(hostActivity, "ea_lib_phone_top_text"));
    }

    /** Get code: the number checked, the server sends the code, the button counts down. */
    @Override
    protected void styleActionButton(Button actionButton) {
        actionButton.setOnClickListener(v -> sendCode());
    }

    @Override
    protected void styleLoginButton(Button loginButton) {
        loginButton.setText(ResourceHelper.getString(hostActivity, bind ? "ea_lib_phone_bind_text" : "ea_lib_phone_login_text"));
        loginButton.setOnClickListener(v -> submit());
    }

    @Override
    protected void styleHintView(TextView hintView) {
        hintView.setVisibility(View.GONE);
    }

    private void submit() {
        String phone = phoneNumberInput.getText().toString();
        String code = passwordInput.getText().toString();
        if (!checkPhoneAndCode(phone, code)) {
            return;
        }
        // The text in phoneCodeView goes to the server as the number's prefix in both flows.
        String prefix = phoneCodeView.getText().toString();
        if (bind) {
            // The account to bind to is getCurrentLoginBean's; its login type is sent as well.
            CommonLoginBean account = SdkCore.getInstance().getCurrentLoginBean();
            ApiService.bindPhone(hostActivity, account.getLoginId(), account.getLoginType(), account.getToken(), phone, prefix, code)
                    .subscribe(new PhoneCallback(FragmentPhoneLogin.this) {
                        @Override
                        protected void onSuccess(Object o) {
                            onBound((CommonLoginBean) o);
                        }
                    });
        } else {
            ApiService.phoneLogin(hostActivity, phone, prefix, code).subscribe(new PhoneCallback(FragmentPhoneLogin.this) {
                @Override
                protected void onSuccess(Object o) {
                    // hostActivity must be a BaseActivity, as the cast requires; a plain login
                    // shows no toast of its own.
                    LoginHelper.onAccount((BaseActivity) hostActivity, (CommonLoginBean) o);
                }
            });
        }
    }

    private void onBound(CommonLoginBean account) {
        ToastManager.getInstance(hostActivity).makeCommonToast(ResourceHelper.getString(hostActivity, "ea_lib_bind_success_text"));
        if (needLogin) {
            LoginHelper.onAccount((BaseActivity) hostActivity, account);
        } else {
            SdkCore.getInstance().setLoginBean(account);
            // The session is updated first so the page returned to reads the bound account.
            navigateBack();
        }
    }
}
