package com.tortatix.activity.models;

import org.json.JSONObject;

/** "log": a line of the page's log and its level. */
public class LogInfo extends BaseInfo {
    LogInfo(JSONObject json) {
        super(json);
    }

    public String getContent() {
        return get("content");
    }

    /**
     * The level as sent, as free text; nothing here maps it to a log priority.
     */
    public String getLevel() {
        return get("level");
    }
}
