/*
 * Runs as a ServerTask. request builds the account/info call from the session's login account, and
 * onSuccess stores the server's answer back as that login account before calling the callback, so
 * the callback already sees the updated session.
 */
package com.tortatix.easdk_lib.task;

import android.app.Activity;

import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.ApiService;

import io.reactivex.Observable;

/**
 * Reloads the logged-in account (its binds, players, name) from the server into the session.
 */
public class AccountInfoTask extends ServerTask<CommonLoginBean> {
    private final AccountInfoCallback callback;

    public AccountInfoTask(Activity activity, AccountInfoCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected Observable<BaseResult<CommonLoginBean>> request() {
        CommonLoginBean account = SdkCore.getInstance().getLoginBean();
        // With no account logged in there is nothing to ask about, so it returns null instead of a
        // request.
        return account == null ? null : ApiService.accountInfo(context, account.getLoginId(), account.getToken());
    }

    @Override
    protected void onSuccess(CommonLoginBean account) {
        SdkCore.getInstance().setLoginBean(account);
        // The callback is called without a null check, so the constructor needs a non-null
        // callback.
        callback.onSuccess(account);
    }

    @Override
    protected void onError(int code, String msg) {
        callback.onFailure();
    }

    public interface AccountInfoCallback {
        void onFailure();

        void onSuccess(CommonLoginBean commonLoginBean);
    }
}
