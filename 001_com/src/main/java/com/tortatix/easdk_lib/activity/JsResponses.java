package com.tortatix.easdk_lib.activity;

import org.json.JSONException;
import org.json.JSONObject;

/** The answers of the SDK's web actions: {"code", "msg", "data"}; code 0 is success, -1 an error. */
public final class JsResponses {
    private JsResponses() {
    }

    public static String success(String data) {
        return response(0, "", data);
    }

    public static String error(String msg) {
        return response(-1, msg, "");
    }

    /**
     * For example, success("x") gives {"code":0,"msg":"","data":"x"}; data is always a string.
     */
    private static String response(int code, String msg, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
