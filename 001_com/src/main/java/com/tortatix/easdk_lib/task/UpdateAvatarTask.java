/*
 * Builds the profile-update request from the session's token and the values given to the
 * constructor, and turns its outcome into one of two listener calls. A missing session makes
 * request() return null, which execute() reports as an error, so the listener hears onError
 * without any request being sent.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.ApiService;

import io.reactivex.Observable;

/**
 * Saves the account's avatar (an uploaded image's id) or nickname; a null one stays as it is.
 * The session takes the account as the server gives it back.
 */
public class UpdateAvatarTask extends ServerTask<CommonLoginBean> {
    private final String loginId;
    private final String avatar;
    private final String nickname;
    private final Listener listener;

    public UpdateAvatarTask(Context context, String loginId, String avatar, String nickname, Listener listener) {
        super(context);
        this.loginId = loginId;
        this.avatar = avatar;
        this.nickname = nickname;
        this.listener = listener;
    }

    @Override
    protected Observable<BaseResult<CommonLoginBean>> request() {
        // Only the token comes from the session; the login id is the one passed in.
        CommonLoginBean account = SdkCore.getInstance().getLoginBean();
        return account == null ? null : ApiService.updateInfo(context, loginId, account.getToken(), avatar, nickname);
    }

    @Override
    protected void onSuccess(CommonLoginBean account) {
        // The session is replaced before the listener runs, so the listener already reads the
        // saved account.
        SdkCore.getInstance().setLoginBean(account);
        listener.onSuccess();
    }

    @Override
    protected void onError(int code, String msg) {
        listener.onError();
    }

    public interface Listener {
        void onSuccess();

        void onError();
    }
}
