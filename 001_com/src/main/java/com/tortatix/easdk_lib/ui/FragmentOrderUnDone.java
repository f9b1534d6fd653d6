/*
 * Selects the "error" order type for FragmentBaseOrder's shared order list.
 */
package com.tortatix.easdk_lib.ui;

/**
 * 未到账的订单页面
 */
public class FragmentOrderUnDone extends FragmentBaseOrder {
    @Override
    protected String getOrderType() {
        return "error";
    }
}
