/*
 * Holds the details of an order to confirm: product, amount, currency, pay type and country, all
 * as strings. Each field defaults to an empty string and maps to a snake_case JSON key through
 * SerializedName. The getters and setters do no checking or conversion.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmOrderBean {
    // 商品id
    @Expose
    @SerializedName("product_id")
    private String productId = "";
    // 货币金额
    @Expose
    @SerializedName("product_money")
    private String productMoney = "";
    // 当前支付货币
    @Expose
    @SerializedName("product_money_currency")
    private String productMoneyCurrency = "";
    // 支付类型
    @Expose
    @SerializedName("pay_type")
    private String payType = "";
    // 国家
    @Expose
    @SerializedName("country")
    private String country = "";

    public String getCountry() {
        return country;
    }

    public String getPayType() {
        return payType;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the amount exactly as stored. Because the amount is a string, any numeric parsing or
     * rounding is left to the caller.
     */
    public String getProductMoney() {
        return productMoney;
    }

    public String getProductMoneyCurrency() {
        return productMoneyCurrency;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Accepts null, which replaces the empty-string default, and the same holds for every setter
     * here.
     */
    public void setProductMoney(String productMoney) {
        this.productMoney = productMoney;
    }

    public void setProductMoneyCurrency(String productMoneyCurrency) {
        this.productMoneyCurrency = productMoneyCurrency;
    }

    @Override
    public String toString() {
        return "ConfirmOrderBean{" +
                "productId='" + productId + '\'' +
                ", productMoney='" + productMoney + '\'' +
                ", productMoneyCurrency='" + productMoneyCurrency + '\'' +
                ", payType='" + payType + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
