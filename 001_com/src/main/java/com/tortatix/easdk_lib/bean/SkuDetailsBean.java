/*
 * Describes one store product by its id, type, formatted price, title, description, currency code
 * and price in micros. It has no JSON annotations, so it is filled field by field through the
 * setters, and toString prints every field.
 */
package com.tortatix.easdk_lib.bean;

import com.tortatix.easdk_base.common.Proguard;

/**
 * 商品信息类
 */
public class SkuDetailsBean implements Proguard {

    /**
     * 商品ID
     */
    private String mSku;

    /**
     * 商品类型
     */
    private String mType;

    /**
     * 商品价格
     */
    private String mPrice;

    /**
     * 商品title
     */
    private String mTitle;

    /**
     * 商品描述符
     */
    private String mDescription;

    /**
     * 货币单位
     * 例如 “USD”、“CNY”等
     */
    private String mPriceCurrencyCode;

    /**
     * 商品价格（微单位）
     */
    private long mPriceAmountMicros;

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * A micro amount is a millionth of the currency unit, so 1990000 with currency code USD stands
     * for 1.99; as a long it holds that amount exactly, with no floating-point rounding.
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns the id that setSku stores; the getter is named getmSku while the setter is setSku,
     * so callers must use each name as it stands.
     */
    public String getmSku() {
        return mSku;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.mPriceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.mPriceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "SkuDetailsBean{" +
                "mSku='" + mSku + '\'' +
                ", mType='" + mType + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros=" + mPriceAmountMicros +
                '}';
    }
}
