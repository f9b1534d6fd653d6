package com.wellevia.gateway.core.bean;

/** Stand-in (see GWSdkPlatform): a store product; price is in micros of the currency. */
public class Product {
    private final String productId;
    private final String title;
    private final String desc;
    private final String price;
    private final String symbolPrice;
    private final String currency;

    public Product(String productId, String title, String desc, String price, String symbolPrice, String currency) {
        this.productId = productId;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.symbolPrice = symbolPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getSymbolPrice() {
        return symbolPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
