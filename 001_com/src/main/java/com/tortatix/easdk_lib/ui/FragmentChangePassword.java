/*
 * Builds the page from its layout, checks that the two entries match, and sends the new password
 * with the session's login id and token. The header's close ends the flow and its back arrow
 * returns to the previous page; a successful save also returns there, while a server error keeps
 * the page open with the server's message shown.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;

/**
 * Sets the password of a phone account: the new password twice; the server checks its length.
 */
public class FragmentChangePassword extends BaseFragment {
    @ViewMapping(str_ID = "ea_password_header", type = "id")
    private SdkHeadTitleView headView;
    @ViewMapping(str_ID = "ea_input_new_password", type = "id")
    private EditText passwordInput;
    @ViewMapping(str_ID = "ea_input_password_again", type = "id")
    private EditText againInput;
    @ViewMapping(str_ID = "ea_password_confirm", type = "id")
    private Button confirmButton;

    @Override
    protected void initData() {
    }

    @Override
    protected View createView(View parent) {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_change_password"), null);
        // Fills the annotated view fields from the inflated layout; they are null before this, so
        // it must come before every use below.
        ViewInjector.inject(this, layout);
        headView.setLeftVisibility(View.VISIBLE);
        headView.setTitleText(ResourceHelper.getString(activity, "ea_lib_set_password_title"));
        headView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
                exit();
            }

            @Override
            public void clickNavBack() {
                navigateBack();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // Examples: "abc" twice sends; "abc" and "abd", or two empty fields, show the
                // mismatch hint and send nothing.
                if (password.isEmpty() || !password.equals(againInput.getText().toString())) {
                    ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_password_differ_hint"));
                    return;
                }
                setPassword(password);
            }
        });
        return layout;
    }

    private void setPassword(String password) {
        CommonLoginBean account = SdkCore.getInstance().getLoginBean();
        // Without a session there is no token to send, so the page closes instead of calling the
        // server.
        if (account == null) {
            exit();
            return;
        }
        ApiService.setPassword(activity, account.getLoginId(), account.getToken(), password).subscribe(new ServerCallback(activity) {
            @Override
            protected boolean isShowLoading() {
                // Asks the callback to show a loading indicator while the request runs.
                return true;
            }

            @Override
            protected void onSuccess(Object result) {
                ToastManager.getInstance(callbackContext).makeCommonToast(ResourceHelper.getString(callbackContext, "ea_lib_password_done_text"));
                navigateBack();
            }

            @Override
            protected void onError(int code, String msg) {
                // The message is the server's own text, shown as is; the page stays so the user
                // can try again.
                ToastManager.getInstance(callbackContext).makeCommonToast(msg);
            }

            @Override
            protected String getTag() {
                // The request is tagged with this fragment's string rather than its activity's,
                // unlike the login screen's callback.
                return FragmentChangePassword.this.toString();
            }
        });
    }
}
