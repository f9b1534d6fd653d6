package com.tortatix.oversea.login;

/**
 * 第三方登录回调
 */
public interface LoginListener {
    /**
     * 取消
     */
    void onCancel();

    /**
     * 成功
     *
     * @param info ThirdLoginInfo
     */
    void onSuccess(ThirdLoginInfo info);

    /**
     * 登录失败
     *
     * @param e Throwable
     */
    void onError(Throwable e);
}
