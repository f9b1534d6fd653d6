package com.tortatix.oversea.login.api;

import android.content.Context;

/**
 * LoginFactory
 *
 */

public interface LoginFactory<T> {

    /**
     * 创建登录实例
     */
    T create(Context context);
}
