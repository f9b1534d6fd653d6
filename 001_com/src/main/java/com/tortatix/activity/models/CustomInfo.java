package com.tortatix.activity.models;

import org.json.JSONObject;

/** "custom": a call of the page's own kind (type), with an event name and its data. */
public class CustomInfo extends BaseInfo {
    CustomInfo(JSONObject json) {
        super(json);
    }

    public String getmType() {
        return get("type");
    }

    public String getmEvent() {
        return get("event");
    }

    public JSONObject getData() {
        // Null when data is missing or isn't a JSON object, unlike the string getters, which give
        // "".
        return mJson.optJSONObject("data");
    }
}
