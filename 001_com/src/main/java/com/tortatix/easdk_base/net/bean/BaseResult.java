/*
 * Generic envelope that Gson fills from the server's JSON: a status code, error and message
 * strings, and a typed result payload. Only getters are exposed, so the values come from
 * deserialization.
 */
package com.tortatix.easdk_base.net.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult<T> {
    @Expose
    @SerializedName("code")
    private int code = -1;

    @Expose
    @SerializedName("error_info")
    private String errorInfo;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("message_type")
    private String messageType;

    @Expose
    @SerializedName("result")
    protected T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "StandardBaseResult{" +
                "code=" + code +
                ", errorInfo='" + errorInfo + '\'' +
                ", message='" + message + '\'' +
                ", messageType='" + messageType + '\'' +
                ", result=" + result +
                '}';
    }
}
