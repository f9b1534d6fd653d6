package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * A page's call through "callWmNative": a JSON object naming the call in "funcname", its
 * parameters beside it. toString gives the call as the page sent it.
 */
public class BaseInfo {
    final JSONObject mJson;

    BaseInfo(JSONObject json) {
        mJson = json;
    }

    public String getFuncname() {
        return mJson.optString("funcname");
    }

    /**
     * A missing key gives "", never null, so callers test for empty.
     */
    String get(String key) {
        return mJson.optString(key);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
