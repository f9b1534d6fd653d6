package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * Stand-in of the OneSDK core (not in this repo, not served): the purchase that the game asks for;
 * the price is in cents.
 */
public class OneSDKOrderParams {
    private final String orderNum;
    private final int price;
    private final int serverId;
    private final String productName;
    private final String productId;
    private final String ext;
    private final String roleId;

    public OneSDKOrderParams(String orderNum, int price, int serverId, String productName, String productId, String ext, String roleId) {
        this.orderNum = orderNum;
        this.price = price;
        this.serverId = serverId;
        this.productName = productName;
        this.productId = productId;
        this.ext = ext;
        this.roleId = roleId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getExt() {
        return ext;
    }

    public String getRoleId() {
        return roleId;
    }
}
