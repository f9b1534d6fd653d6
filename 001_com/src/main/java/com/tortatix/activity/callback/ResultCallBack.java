package com.tortatix.activity.callback;

import java.util.HashMap;

/**
 * The host's answer to a page's call: a JSON string, or a map sent as JSON.
 */
public interface ResultCallBack {
    void onResult(String result);

    /**
     * askHost sends a map that cannot be converted to JSON as "{}".
     */
    void onResultMap(HashMap<String, Object> result);
}
