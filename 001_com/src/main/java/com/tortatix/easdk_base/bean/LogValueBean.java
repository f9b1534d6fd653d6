/*
 * Holds the values of one logged event as strings plus a firstConfirm int, for conversion to and
 * from JSON with Gson. Each field is marked @Expose, so it is kept even by a Gson built to exclude
 * unannotated fields. @SerializedName fixes each JSON key independently of the Java field name.
 */
package com.tortatix.easdk_base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogValueBean {

    /**
     * revenue is kept as text, so the class does no number parsing or rounding; callers convert
     * it.
     */
    @Expose
    @SerializedName("revenue")
    private String revenue;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("content_id")
    private String content_id;

    @Expose
    @SerializedName("pay_channel")
    private String pay_channel;

    @Expose
    @SerializedName("country")
    private String country;

    /**
     * uid, serverid and roleid are plain strings; no format is checked here.
     */
    @Expose
    @SerializedName("uid")
    private String uid;

    @Expose
    @SerializedName("serverid")
    private String serverid;

    @Expose
    @SerializedName("roleid")
    private String roleid;

    /**
     * Being a primitive, firstConfirm reads as 0 when the JSON lacks the key, and it is always
     * written out, unlike null strings.
     */
    @Expose
    @SerializedName("firstConfirm")
    private int firstConfirm;



    /**
     * Accessors only read or store the field, with no validation or defaulting.
     */
    public String getContent_id() {
        return content_id;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public int getFirstConfirm() {
        return firstConfirm;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public String getRevenue() {
        return revenue;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getServerid() {
        return serverid;
    }

    public String getUid() {
        return uid;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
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

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Lists every field for logging; it plays no part in the JSON form.
     */
    @Override
    public String toString() {
        return "LogValueBean{" +
                "revenue='" + revenue + '\'' +
                ", currency='" + currency + '\'' +
                ", content_id='" + content_id + '\'' +
                ", pay_channel='" + pay_channel + '\'' +
                ", country='" + country + '\'' +
                ", uid='" + uid + '\'' +
                ", serverid='" + serverid + '\'' +
                ", roleid='" + roleid + '\'' +
                ", firstConfirm=" + firstConfirm +
                '}';
    }
}
