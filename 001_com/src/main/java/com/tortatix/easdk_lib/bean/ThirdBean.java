/*
 * Represents a linked third-party account by id, type and username; Gson maps it to and from JSON,
 * and copy gives a separate instance.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThirdBean {

    /**
     * All three fields start as empty strings, so keys absent from the JSON leave "" rather than
     * null.
     */
    @SerializedName("third_id")
    @Expose
    private String thirdId = "";

    @SerializedName("third_type")
    @Expose
    private String thirdType = "";

    @SerializedName("third_username")
    @Expose
    private String thirdUsername = "";

    public ThirdBean() {

    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getThirdUsername() {
        return thirdUsername;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setThirdUsername(String thirdUsername) {
        this.thirdUsername = thirdUsername;
    }

    @Override
    public String toString() {
        return "ThirdBean{" +
                "thirdId='" + thirdId + '\'' +
                ", thirdType='" + thirdType + '\'' +
                ", thirdUsername='" + thirdUsername + '\'' +
                '}';
    }

    /**
     * Copies the fields one by one into a new instance; strings are immutable, so changing a field
     * of the copy through a setter leaves this bean unchanged.
     */
    public ThirdBean copy() {
        ThirdBean bean = new ThirdBean();
        bean.thirdId = thirdId;
        bean.thirdType = thirdType;
        bean.thirdUsername = thirdUsername;
        return bean;
    }
}
