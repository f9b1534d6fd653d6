package com.tortatix.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the bridge in either direction: a call (handlerName, data, callbackId) or an
 * answer (responseId, responseData). Its JSON keys are the ones the page's script uses.
 */
public class JsMessage {
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String HANDLER_NAME = "handlerName";
    private static final String DATA = "data";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String handlerName;
    private String data;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(CALLBACK_ID, callbackId);
            json.putOpt(DATA, data);
            json.putOpt(HANDLER_NAME, handlerName);
            json.putOpt(RESPONSE_ID, responseId);
            json.putOpt(RESPONSE_DATA, responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The page's queue: a JSON array of messages. Values that are not strings come as their JSON text. */
    public static List<JsMessage> parseList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<JsMessage> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            JsMessage message = new JsMessage();
            message.setCallbackId(text(object, CALLBACK_ID));
            message.setResponseId(text(object, RESPONSE_ID));
            message.setResponseData(text(object, RESPONSE_DATA));
            message.setHandlerName(text(object, HANDLER_NAME));
            message.setData(text(object, DATA));
            list.add(message);
        }
        return list;
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : object.opt(key).toString();
    }
}
