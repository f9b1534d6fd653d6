package com.tortatix.activity.models;

import org.json.JSONObject;

/** "share": a link, an image or a text to share. */
public class ShareInfo extends BaseInfo {
    ShareInfo(JSONObject json) {
        super(json);
    }

    /**
     * Each of url, img and content is "" when absent.
     */
    public String getUrl() {
        return get("url");
    }

    public String getImg() {
        return get("img");
    }

    public String getContent() {
        return get("content");
    }
}
