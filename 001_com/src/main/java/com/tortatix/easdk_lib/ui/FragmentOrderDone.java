/*
 * Selects the "done" order type for FragmentBaseOrder's shared order list.
 */
package com.tortatix.easdk_lib.ui;

public class FragmentOrderDone extends FragmentBaseOrder {

    @Override
    protected String getOrderType() {
        return "done";
    }
}
