package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * "imgPicker", "uploadImg", "uploadImgPicker": the image (img, Base64, for uploadImg) and its
 * limits (maxWidth, maxHeight, quality), and for uploads the url, the file's form key, the
 * params, the signing key's name, the app id and withHeader "1" for X-Client-Data.
 */
public class JsRequest extends BaseInfo {
    JsRequest(JSONObject json) {
        super(json);
    }

    public String getUrl() {
        return get("url");
    }

    public String getFileKey() {
        return get("fileKey");
    }

    public String getImg() {
        return get("img");
    }

    /**
     * Sizes and quality come as text and are left to the caller to parse; "" means the key was
     * absent.
     */
    public String getMaxWidth() {
        return get("maxWidth");
    }

    public String getMaxHeight() {
        return get("maxHeight");
    }

    public String getQuality() {
        return get("quality");
    }

    public String getParams() {
        return get("params");
    }

    /**
     * The signing key's name, read from "signKey"; AjaxInfo reads the same thing from "key".
     */
    public String getSignKey() {
        return get("signKey");
    }

    public String getAppId() {
        return get("appId");
    }

    public String getWithHeader() {
        return get("withHeader");
    }
}
