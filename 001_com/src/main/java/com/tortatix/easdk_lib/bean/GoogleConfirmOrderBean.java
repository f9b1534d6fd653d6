/*
 * Holds a confirmed order id and a list of log entries. Each entry is a LogDataBean that nests a
 * LogValueBean, so parsing the log_data key builds that whole tree.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleConfirmOrderBean {
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("log_data")
    private List<LogDataBean> logData;

    /**
     * Null, not empty, when log_data is absent.
     */
    public List<LogDataBean> getLogData() {
        return logData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setLogData(List<LogDataBean> logData) {
        this.logData = logData;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "GoogleConfirmOrderBean{" +
                "orderId='" + orderId + '\'' +
                ", logData=" + logData +
                '}';
    }
}
