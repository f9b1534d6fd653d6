package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country or region that phone numbers can come from: its name and its calling code.
 */
public class LocationBean {
    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("num")
    private String num = "";

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
