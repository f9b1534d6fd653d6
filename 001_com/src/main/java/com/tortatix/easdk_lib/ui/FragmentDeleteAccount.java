/*
 * Shows an account-deletion confirmation that only enables its confirm button once the user types
 * OK. createView calls initBase, inflates and injects the layout, then initViews checks for a
 * common login bean, wiring the buttons and the text watcher only when one exists. Confirm reports
 * the player's uid to SdkEventBridge when a login result exists, then deleteAccount sends the
 * token and player ID to ApiService; on success the activity gets result code 10017, is finished
 * and the player is logged out.
 */
package com.tortatix.easdk_lib.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ResUtils;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;

import java.util.HashMap;
import java.util.Map;

public class FragmentDeleteAccount extends BaseFragment {
    @ViewMapping(str_ID = "ea_create_input", type = "id")
    EditText inputField;
    @ViewMapping(str_ID = "ea_create_cancel", type = "id")
    Button cancelButton;
    @ViewMapping(str_ID = "ea_create_ensure", type = "id")
    Button ensureButton;


    @Override
    protected View createView(View parentView) {
        super.initBase();
        LayoutInflater inflater = activity.getLayoutInflater();
        ConstraintLayout view = (ConstraintLayout) inflater.inflate(ResourceHelper.getLayout(activity, "ea_fragment_delete_account"), null);
        // 拦截点击，避免穿透到下层
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ViewInjector.inject(this, view);
        initViews();
        return view;
    }

    @Override
    protected void initData() {

    }

    private void initViews() {
        CommonLoginBean commonLoginBean = SdkCore.getInstance().getCommonLoginBean();
        // Without a common login bean exit() is called and no listener is set, so neither button
        // responds.
        if (commonLoginBean == null) {
            Log.e("TAG", "commonLoginBean is null");
            exit();
            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The uid report happens before the delete request and does not wait for its outcome.
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerLoginResultBean playerLoginResultBean = SdkCore.getInstance().getPlayerLoginResult();
                if (playerLoginResultBean != null) {
                    Map<String, String> uidMap = new HashMap<>();
                    uidMap.put("uid", playerLoginResultBean.getPlayerId());
                    SdkEventBridge.reportUid(activity, uidMap);
                }
                deleteAccount();
            }
        });
        // Must follow setOnClickListener, which makes the view clickable again; the button's look
        // comes from the layout until the first edit calls enable or disable.
        ensureButton.setClickable(false);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input is trimmed and compared ignoring case: " ok " and "Ok" enable the button,
                // while "OKAY" or an empty field disables it again.
                if ("OK".equalsIgnoreCase(editable.toString().trim())) {
                    enableEnsureButton();
                } else {
                    disableEnsureButton();
                }
            }
        });
    }

    private void deleteAccount() {
        PlayerLoginResultBean bean = SdkCore.getInstance().getPlayerLoginResult();
        // With no login result there is no token or player ID to send, so the request is skipped
        // silently.
        if (bean == null) {
            return;
        }
        ApiService.deleteAccount(activity, bean.getToken(), bean.getPlayerId(), new ServerCallback(activity) {
            @Override
            protected boolean isShowLoading() {
                return true;
            }

            @Override
            protected void onSuccess(Object deleteTipBean) {
                // The result is set before finishActivity so the caller receives 10017 with the
                // close, then the logged-in state is cleared through LoginHelper.
                FragmentDeleteAccount.this.activity.setResult(10017);
                finishActivity();
                LoginHelper.logout();
            }

            @Override
            protected void onError(int err, String errMsg) {
                // Only error code -1 shows a toast, with the server's message; other codes show
                // nothing from here.
                if (err == -1) {
                    ToastManager.getInstance(AppContext.getContext()).makeCommonToast(errMsg);
                }
            }

            @Override
            protected String getTag() {
                return FragmentDeleteAccount.this.toString();
            }
        });
    }

    /**
     * 注销账号按钮
     */
    private void enableEnsureButton() {
        ensureButton.setClickable(true);
        ensureButton.setBackground(ResUtils.getDrawable(activity, ResourceHelper.getDrawable(activity, "ea_lib_red_selector")));
        ensureButton.setTextColor(ResUtils.getColor(activity, ResourceHelper.getColor(activity, "ea_lib_primary_white")));
    }

    /**
     * Returns the button to its unclickable grey-outline state when the text no longer reads OK.
     */
    private void disableEnsureButton() {
        ensureButton.setClickable(false);
        ensureButton.setBackground(ResUtils.getDrawable(activity, ResourceHelper.getDrawable(activity, "ea_lib_grey_stroke_bg")));
        ensureButton.setTextColor(ResUtils.getColor(activity, ResourceHelper.getColor(activity, "ea_lib_token_bg_color")));
    }
}
