/*
 * Wraps a purchase flag that arrives as an integer in JSON.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseInfoBean {

    @SerializedName("is_purchased")
    @Expose
    private int isPurchased;

    public int getIsPurchased() {
        return isPurchased;
    }

    /**
     * True only for exactly 1; 0, an absent key (which leaves 0) and any other value such as 2 all
     * give false.
     */
    public boolean isPurchased() {
        return isPurchased == 1;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    @Override
    public String toString() {
        return "PurchaseInfoBean{" +
                "isPurchased=" + isPurchased +
                '}';
    }
}
