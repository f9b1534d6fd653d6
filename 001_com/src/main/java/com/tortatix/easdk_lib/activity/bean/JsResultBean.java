package com.tortatix.easdk_lib.activity.bean;

/** An answer to the page with data: {"code", "msg", "data"}. */
public class JsResultBean {
    /**
     * The field names are the answer's JSON keys.
     */
    private final int code;
    private final String msg;
    private final JsUserInfo data;

    public JsResultBean(int code, String msg, JsUserInfo data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
