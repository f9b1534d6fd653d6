/*
 * Completes a bind by logging in as the first player in the stored player login bean, then hides
 * the view's progress and shows its next step. detach clears the view reference, and the login
 * callback checks it before using it.
 */
package com.tortatix.easdk_lib.ui.bind;

import android.content.Context;

import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.AccountApi;
import com.tortatix.easdk_lib.net.callback.PlayerLoginCallback;

public class PlayerBindPresenter extends BaseBindPresenter {

    private BindPresenterFactory.BindView view;

    public PlayerBindPresenter(BindPresenterFactory.BindView view) {
        this.view = view;
    }
    @Override
    public void start() {
        super.start();
        // The view is used here without a null check, so start must run before detach.
        view.onCancel();
    }


    @Override
    protected void bindFinished(Context context) {
        // Here the end of a bind is a login of the account's first player.
        loginFirstPlayer(context);
    }

    @Override
    public void stop() {

    }

    @Override
    public void detach() {
        view = null;
    }

    private void loginFirstPlayer(final Context context) {
        final CommonLoginBean commonLoginBean = SdkCore.getInstance().getCurrentLoginBean();
        final CommonLoginBean loginBean = SdkCore.getInstance().getPlayerLoginBean();
        // Unless both login beans exist and the player list is non-empty, no login request is made
        // and the view is left unchanged.
        if (commonLoginBean ==null || loginBean == null || loginBean.getPlayerList() == null || loginBean.getPlayerList().isEmpty()) {
            return;
        }

        // Always picks the player at index 0 and sends the current account's id, type and token
        // with the request.
        AccountApi.loginPlayer(context, commonLoginBean.getLoginId(), commonLoginBean.getLoginType(), loginBean.getPlayerList().get(0).getPlayerId(), commonLoginBean.getToken(), "user").subscribe(new PlayerLoginCallback(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(Object o) {
                onLoginResult((PlayerLoginResultBean) o);
            }

            @Override
            protected void onLoginResult(PlayerLoginResultBean playerLoginResultBean) {
                // The parent callback's handling runs first, then the SDK login-success handling,
                // then the view update.
                super.onLoginResult(playerLoginResultBean);
                LoginHelper.onLoginSuccess(playerLoginResultBean);
                if (view != null) {
                    view.hideProgress();
                    view.showNextStep();
                }
            }
        });
    }
}
