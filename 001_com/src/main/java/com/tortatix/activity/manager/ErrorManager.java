/*
 * Builds the JSON text the SDK returns to the page. It holds a numeric code, the fixed message for
 * that code and a result object, which getErrorJson leaves empty. One shared instance serves every
 * caller and keeps no state.
 */
package com.tortatix.activity.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers the SDK gives the page by code, as {"code","message","result"}: 0 success,
 * -1 unknown call, -2 bad parameters, -3 network failure, -4 nobody to answer, -5 cancelled,
 * -6 permission denied.
 */
public final class ErrorManager {
    private static final ErrorManager INSTANCE = new ErrorManager();

    private ErrorManager() {
    }

    public static ErrorManager getInstance() {
        return INSTANCE;
    }

    public String getErrorJson(int code) {
        return getResultJson(code, new JSONObject());
    }

    /**
     * Callers give only the code and the result; the message comes from the code, so the two can't
     * disagree.
     */
    public String getResultJson(int code, JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message(code));
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String message(int code) {
        switch (code) {
            case 0:
                return "success";
            case -1:
                return "unsupported function";
            case -2:
                return "invalid parameters";
            case -3:
                return "network error";
            case -4:
                return "not handled";
            case -5:
                return "cancelled";
            case -6:
                return "permission denied";
            // Any code outside 0 to -6, for example 1 or -7, gets the generic "error" message.
            default:
                return "error";
        }
    }
}
