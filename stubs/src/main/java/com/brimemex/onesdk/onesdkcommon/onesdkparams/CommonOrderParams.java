package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/** Stand-in of the OneSDK core (not in this repo, not served): a channel's order, for OneSDK's order. */
public class CommonOrderParams extends BaseOrderParams {
    private final String orderNum;
    private final int price;
    private final int serverId;
    private final String productName;
    private final String productId;
    private final String ext;

    public CommonOrderParams(String orderNum, int price, int serverId, String productName, String productId, String ext) {
        this.orderNum = orderNum;
        this.price = price;
        this.serverId = serverId;
        this.productName = productName;
        this.productId = productId;
        this.ext = ext;
    }

    @Override
    public String toString() {
        return orderNum + " " + productId + " (" + productName + ") " + price + " server " + serverId + " " + ext;
    }
}
