/*
 * Single entry point for third-party sign-in: login picks a provider for the requested type, and
 * the host must pass activity results through onActivityResult while a login is in progress. The
 * provider is kept as shared state only until the first outcome, after which it is logged out and
 * cleared.
 */
package com.tortatix.oversea.login;

import android.content.Context;
import android.content.Intent;

import com.tortatix.oversea.login.api.ILogin;
import com.tortatix.oversea.login.api.LoginRegistry;

/**
 * 第三方登录管理
 */
public final class ThirdPartyLogin {

    private static volatile ThirdPartyLogin instance;

    /**
     * 登录实现类
     */
    private ILogin provider;

    private ThirdPartyLogin() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static ThirdPartyLogin getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyLogin.class) {
                if (instance == null) {
                    instance = new ThirdPartyLogin();
                }
            }
        }
        return instance;
    }

    /**
     * 登录结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent 数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录
     *
     * @param context  Context
     * @param type     登录类型
     * @param listener 登录监听器
     */
    public void login(final Context context, LoginType type, final LoginListener listener) {
        // Replaces any earlier provider without logging it out.
        provider = LoginRegistry.create(type).create(context);
        provider.login(context, new LoginListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
                // Each outcome is forwarded first, then logout clears the provider, so later
                // activity results are dropped.
                logout();
            }

            @Override
            public void onSuccess(ThirdLoginInfo info) {
                listener.onSuccess(info);
                logout();
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
                logout();
            }
        });
    }

    public void logout() {
        if (provider != null) {
            provider.logout();
            provider = null;
        }
    }


}
