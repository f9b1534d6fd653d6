package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * Reads a page's call into the model of its funcname; text that is no JSON object gives a call
 * with no funcname.
 */
public final class InfoParser {
    private InfoParser() {
    }

    public static BaseInfo parse(String data) {
        JSONObject json;
        try {
            // Null, or text that isn't one JSON object, lands in the catch; the empty object then
            // falls to the default case.
            json = new JSONObject(data);
        } catch (Exception e) {
            json = new JSONObject();
        }
        switch (json.optString("funcname")) {
            case "ajax":
                return new AjaxInfo(json);
            case "custom":
                return new CustomInfo(json);
            case "database":
                return new DatabaseInfo(json);
            case "log":
                return new LogInfo(json);
            case "share":
                return new ShareInfo(json);
            case "safariOpen":
                return new OpenUrlInfo(json);
            // Three calls share one model; the funcname still tells them apart.
            case "uploadImg":
            case "uploadImgPicker":
            case "imgPicker":
                return new JsRequest(json);
            // An unknown funcname still yields a BaseInfo, so parse never returns null.
            default:
                return new BaseInfo(json);
        }
    }
}
