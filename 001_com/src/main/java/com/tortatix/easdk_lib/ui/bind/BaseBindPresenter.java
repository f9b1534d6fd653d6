/*
 * Runs the shared account-binding flow and leaves the final step to subclasses. bind picks a route
 * from the type string: phone binding opens a separate activity, while Facebook or Google binding
 * first signs in through the third-party login and then sends the current account's credentials
 * and the third-party identity to the server. A successful server bind replaces the SDK's current
 * login bean and login type, logs a success event, shows a toast and calls bindFinished.
 * Third-party cancels and errors log a failed event and show a toast. A server error logs a failed
 * event and shows a toast only for code -1. None of these failure paths calls bindFinished.
 */
package com.tortatix.easdk_lib.ui.bind;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.event.EventNames;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.net.AccountApi;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.tortatix.easdk_lib.ui.ActivityPhone;
import com.tortatix.easdk_lib.ui.FragmentPhoneBind;
import com.tortatix.easdk_lib.utils.ConvertUtil;
import com.tortatix.oversea.login.LoginListener;
import com.tortatix.oversea.login.LoginType;
import com.tortatix.oversea.login.ThirdLoginInfo;
import com.tortatix.oversea.login.ThirdPartyLogin;

public abstract class BaseBindPresenter implements BindPresenterFactory.BindPresenter {

    @Override
    public void start() {
    }

    @Override
    public void bind(Context context, String type) {
        // A null or empty type does nothing: no bind is started and the view is not told.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "au":
                showPhoneBind(context);
                break;
            case "fb":
                bindThirdParty(context, LoginType.FB);
                break;
            // any other type is bound through Google
            case "google":
            default:
                bindThirdParty(context, LoginType.Google);
                break;
        }
    }

    private void bindThirdParty(Context context, final LoginType type) {
        final CommonLoginBean account = SdkCore.getInstance().getCurrentLoginBean();
        // Without a current login bean there is nothing to bind to, so the method returns before
        // any third-party sign-in and without calling bindFinished.
        if (account == null) {
            return;
        }
        ThirdPartyLogin.getInstance().login(context, type, new LoginListener() {
            @Override
            public void onSuccess(ThirdLoginInfo thirdInfo) {
                // The same server type string names both the bind request and the analytics event,
                // so both match the login type that was chosen.
                final String serverType = ConvertUtil.getServerType(type);
                bindAccount(context, account, thirdInfo, serverType);
            }

            @Override
            public void onCancel() {
                final String serverType = ConvertUtil.getServerType(type);
                // Cancel and error both record a failed bind event; they differ only in which hint
                // string the toast shows.
                SdkEventBridge.logBindResult(context, EventNames.bindEventName(serverType), "failed");
                ToastManager.getInstance(context).makeCommonToast(ResourceHelper.getString(context, ConvertUtil.getCancelHintStrId(type)));
            }

            @Override
            public void onError(Throwable throwable) {
                final String serverType = ConvertUtil.getServerType(type);
                SdkEventBridge.logBindResult(context, EventNames.bindEventName(serverType), "failed");
                ToastManager.getInstance(context).makeCommonToast(ResourceHelper.getString(context, ConvertUtil.getFailHintStrId(type)));
            }
        });
    }

    private void bindAccount(final Context context, CommonLoginBean account, ThirdLoginInfo thirdInfo, final String thirdType) {
        // The current account's id, type and token go with the request, and the third-party id,
        // token, name, email and avatar describe the account being linked; one argument is passed
        // as an empty string.
        AccountApi.bindThirdAccount(context, account.getLoginId(), account.getLoginType(), account.getToken(), thirdInfo.getThirdId(), thirdType, thirdInfo.getThirdToken(), thirdInfo.getThirdName(), thirdInfo.getThirdEmail(), "", thirdInfo.getThirdAvatar()).subscribe(new ServerCallback(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(Object o) {
                // The success payload is cast to CommonLoginBean, so the server response for this
                // call must carry that type.
                onBound((CommonLoginBean) o);
            }

            protected void onBound(CommonLoginBean commonLoginBean) {
                // SDK state is updated before bindFinished runs because a subclass may read the
                // current login bean there, as the player presenter does when it logs in.
                SdkCore.getInstance().setCurrentLoginBean(commonLoginBean);
                SdkCore.getInstance().setLoginType(thirdType);
                SdkEventBridge.logBindResult(callbackContext, EventNames.bindEventName(thirdType), "success");
                ToastManager.getInstance(context).makeCommonToast(ResourceHelper.getString(context, "ea_lib_bind_success_text"));
                bindFinished(context);
            }

            @Override
            protected void onError(int code, String errorMessage) {
                // Any code other than -1 is only logged and recorded as a failed event, with no
                // message to the user, and bindFinished is not called.
                Logger.error("BaseBindPresenter code = " + code + " errorMsg = " + errorMessage);
                // -1: network error
                if (code == -1) {
                    String hintText = ResourceHelper.getString(callbackContext, "ea_lib_bind_net_error_text");
                    ToastManager.getInstance(callbackContext).makeCommonToast(hintText);
                }
                SdkEventBridge.logBindResult(callbackContext, EventNames.bindEventName(thirdType), "failed");
            }
        });
    }

    /**
     * 绑定流程已完成, 子类需要处理后续操作
     * @param context 上下文
     */
    protected abstract void bindFinished(Context context);

    private void showPhoneBind(final Context context) {
        // The show event is logged before the phone screen opens.
        SdkEventBridge.logPhoneBindShow(context);
        // The callback is stored statically on the fragment and set before the activity starts, so
        // it is in place before the phone screen can report a result; each call replaces the
        // previous one.
        FragmentPhoneBind.setCallback(new FragmentPhoneBind.PhoneBindCallback() {
            @Override
            public void onCancel() {
                // Cancel only closes the phone screen; bindFinished is not called and no failed
                // event is logged.
                FragmentPhoneBind.close();
            }

            @Override
            public void onBindSuccess(CommonLoginBean result) {
                // Phone binding skips the SDK state update done for third-party binds; the
                // subclass step runs first, then the screen closes.
                bindFinished(context);
                FragmentPhoneBind.close();
            }
        });
        context.startActivity(ActivityPhone.newIntent(context, FragmentPhoneBind.class, null));
    }
}
