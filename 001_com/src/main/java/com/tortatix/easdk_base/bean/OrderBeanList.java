/*
 * Wraps a JSON response holding a list of OrderBean entries and a string kept under
 * extra_for_next_request, both mapped by Gson through @Expose and @SerializedName.
 */
package com.tortatix.easdk_base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderBeanList {

    @Expose
    @SerializedName("extra_for_next_request")
    private String extra_for_next_request = null;

    /**
     * Null until set or filled from JSON, so getOrder_list returns null, not an empty list, when
     * the key is absent.
     */
    @Expose
    @SerializedName("order_list")
    private List<OrderBean> order_list = null;


    public String getExtra_for_next_request() {
        return extra_for_next_request;
    }

    public List<OrderBean> getOrder_list() {
        return order_list;
    }

    public void setExtra_for_next_request(String extra_for_next_request) {
        this.extra_for_next_request = extra_for_next_request;
    }

    public void setOrder_list(List<OrderBean> order_list) {
        this.order_list = order_list;
    }

    @Override
    public String toString() {
        return "OrderBeanList{" +
                "extra_for_next_request='" + extra_for_next_request + '\'' +
                ", order_list=" + order_list +
                '}';
    }
}
