package com.tortatix.activity.models;

import org.json.JSONObject;

/** "database": the page's own stored values: action set, get or remove, a key and a value. */
public class DatabaseInfo extends BaseInfo {
    DatabaseInfo(JSONObject json) {
        super(json);
    }

    /**
     * Returned as sent; nothing here checks that it is set, get or remove.
     */
    public String getAction() {
        return get("action");
    }

    public String getKey() {
        return get("key");
    }

    public String getValue() {
        return get("value");
    }
}
