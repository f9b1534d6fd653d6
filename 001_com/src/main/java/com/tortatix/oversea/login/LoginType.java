/*
 * Names the supported third-party login providers, each carrying a short lowercase code string
 * returned by value().
 */
package com.tortatix.oversea.login;

/**
 * 登录类型
 */
public enum LoginType {
    /**
     * Google 登录
     */
    Google("google"),
    /**
     * Facebook 登录
     */
    FB("fb");

    /**
     *  登录类型值
     */
    private String value;

    LoginType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
