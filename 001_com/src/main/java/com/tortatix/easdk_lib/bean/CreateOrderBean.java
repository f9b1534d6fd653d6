/*
 * Holds the reply to creating an order: an order id and a result string, both null until set or
 * parsed.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateOrderBean {
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("result")
    private String result;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Reads the field that setResult writes and that the JSON key result fills; only the getter
     * carries the Str suffix.
     */
    public String getResultStr() {
        return result;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CreateOrderBean{" +
                "orderId='" + orderId + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
