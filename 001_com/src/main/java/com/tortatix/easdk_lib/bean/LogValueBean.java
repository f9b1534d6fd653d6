/*
 * Holds the payment values attached to a log entry. These are revenue and currency as strings;
 * content, pay channel, country, user, server and role values; and an integer firstConfirm. Only
 * contentId has a default, an empty string. The other strings stay null until parsed or set.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogValueBean {
    @Expose
    @SerializedName("revenue")
    private String revenue;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("content_id")
    private String contentId = "";
    @Expose
    @SerializedName("pay_channel")
    private String payChannel;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("uid")
    private String uid;
    /**
     * The JSON keys mix styles: serverid and roleid are all lower case while firstConfirm is
     * camelCase. Each annotation must match the server's spelling exactly rather than a shared
     * naming rule.
     */
    @Expose
    @SerializedName("serverid")
    private String serverId;
    @Expose
    @SerializedName("roleid")
    private String roleId;
    @Expose
    @SerializedName("firstConfirm")
    private int firstConfirm;

    public String getContentId() {
        return contentId;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns 0 when firstConfirm is absent, since the field is a primitive int.
     */
    public int getFirstConfirm() {
        return firstConfirm;
    }

    public String getPayChannel() {
        return payChannel;
    }

    /**
     * Revenue is kept as text, so any numeric use needs parsing by the caller.
     */
    public String getRevenue() {
        return revenue;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFirstConfirm(int firstConfirm) {
        this.firstConfirm = firstConfirm;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "LogValueBean{" +
                "revenue='" + revenue + '\'' +
                ", currency='" + currency + '\'' +
                ", contentId='" + contentId + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", country='" + country + '\'' +
                ", uid='" + uid + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", firstConfirm=" + firstConfirm +
                '}';
    }
}
