/*
 * Maps one order entry of a JSON response onto Java fields with Gson; each field is marked @Expose
 * and bound to an explicit key by @SerializedName. Every value, including times, amounts and
 * flags, is a String, so the class parses nothing, and any field absent from the JSON stays null.
 */
package com.tortatix.easdk_base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderBean {

    /**
     * create_time is left as received; any date parsing belongs to the caller.
     */
    @Expose
    @SerializedName("create_time")
    private String create_time;


    @Expose
    @SerializedName("game_id")
    private String game_id;


    /**
     * order_id is the order's key in JSON; an empty or missing value is not rejected here.
     */
    @Expose
    @SerializedName("order_id")
    private String order_id;


    @Expose
    @SerializedName("pay_type")
    private String pay_type;


    @Expose
    @SerializedName("product_id")
    private String product_id;


    /**
     * product_money stays text, so comparing or summing amounts needs explicit conversion by the
     * caller.
     */
    @Expose
    @SerializedName("product_money")
    private String product_money;


    /**
     * sandbox, status and white_flag are strings rather than booleans or numbers, so compare them
     * as text with a null check.
     */
    @Expose
    @SerializedName("sandbox")
    private String sandbox;


    @Expose
    @SerializedName("status")
    private String status;


    @Expose
    @SerializedName("white_flag")
    private String white_flag;


    /**
     * Getters and setters touch only their own field and never copy or validate.
     */
    public String getCreate_time() {
        return create_time;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_money() {
        return product_money;
    }

    public String getSandbox() {
        return sandbox;
    }

    public String getStatus() {
        return status;
    }

    public String getWhite_flag() {
        return white_flag;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_money(String product_money) {
        this.product_money = product_money;
    }

    public void setSandbox(String sandbox) {
        this.sandbox = sandbox;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWhite_flag(String white_flag) {
        this.white_flag = white_flag;
    }

    /**
     * Prints every field in declaration order, for logging only.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "create_time='" + create_time + '\'' +
                ", game_id='" + game_id + '\'' +
                ", order_id='" + order_id + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", product_id='" + product_id + '\'' +
                ", product_money='" + product_money + '\'' +
                ", sandbox='" + sandbox + '\'' +
                ", status='" + status + '\'' +
                ", white_flag='" + white_flag + '\'' +
                '}';
    }
}
