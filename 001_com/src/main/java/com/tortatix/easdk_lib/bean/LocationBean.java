package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One place of the phone prefix list: its name and its calling code ("+886"). */
public class LocationBean {
    /**
     * Both fields default to "" when the server's JSON lacks the key.
     */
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
