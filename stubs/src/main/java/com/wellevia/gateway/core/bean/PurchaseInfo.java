package com.wellevia.gateway.core.bean;

/**
 * Stand-in (see GWSdkPlatform): a paid purchase. The receipt is the store's JSON (order id,
 * product, the developer payload that names the SDK's order, purchase token); nothing signs it here.
 */
public class PurchaseInfo {
    private final String receipt;

    public PurchaseInfo(String receipt) {
        this.receipt = receipt;
    }

    public String getReceiptSignature() {
        return receipt;
    }
}
