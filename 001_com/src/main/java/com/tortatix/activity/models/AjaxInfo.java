package com.tortatix.activity.models;

import org.json.JSONObject;

/** "ajax": a request for the page: url, type (GET or POST), params, the signing key's name, withHeader "1" for X-Client-Data. */
public class AjaxInfo extends BaseInfo {
    /**
     * Package-private, so callers outside this package get one from InfoParser.parse.
     */
    AjaxInfo(JSONObject json) {
        super(json);
    }

    /**
     * The signing key's name, not the key itself.
     */
    public String getKey() {
        return get("key");
    }

    public String getUrl() {
        return get("url");
    }

    public String getType() {
        return get("type");
    }

    public String getParams() {
        return get("params");
    }

    public String getAppId() {
        return get("appId");
    }

    public String getWithHeader() {
        return get("withHeader");
    }
}
