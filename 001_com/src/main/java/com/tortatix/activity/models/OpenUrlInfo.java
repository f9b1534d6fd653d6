package com.tortatix.activity.models;

import org.json.JSONObject;

/** "safariOpen": a page to open; openType "openOuter" opens it in the system's browser. */
public class OpenUrlInfo extends BaseInfo {
    OpenUrlInfo(JSONObject json) {
        super(json);
    }

    public String getUrl() {
        return get("url");
    }

    /**
     * Returned as sent, "" when absent; only "openOuter" means the system's browser.
     */
    public String getOpenType() {
        return get("openType");
    }
}
