/*
 * Declares the login contract that provider classes implement, plus a shared DEFAULT fallback
 * whose three methods only log an error and do nothing else.
 */
package com.tortatix.oversea.login.api;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.LoginListener;

/**
 * ILogin
 */

public interface ILogin {

    /**
     * 登出
     */
    void logout();

    /**
     * 用于登录回调处理
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 登录
     */
    void login(Context context, LoginListener callback);

    /**
     * 默认登录实现
     */
    ILogin DEFAULT = new ILogin() {
        @Override
        public void logout() {
            Logger.error("ILogin Default : logout");
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger.error("ILogin Default : onActivityResult");
        }

        @Override
        public void login(Context context, LoginListener callback) {
            // Never invokes callback, so a caller waiting on it gets no success, error or cancel.
            Logger.error("ILogin Default : login");
        }

    };
}
