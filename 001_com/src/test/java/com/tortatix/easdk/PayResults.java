/*
 * Records each outcome the SDK reports to the game's pay callback, in order, as "success " plus
 * the order id, "cancel" or "fail".
 */
package com.tortatix.easdk;

import com.tortatix.easdk_base.IEASdkAPICallback;

import java.util.ArrayList;
import java.util.List;

/** The game's pay callback: what it was told, in order. */
final class PayResults implements IEASdkAPICallback.ISdkPayCallback {
    final List<String> told = new ArrayList<>();

    @Override
    public void onPaySuccess(String orderId) {
        told.add("success " + orderId);
    }

    @Override
    public void onPayCancel() {
        told.add("cancel");
    }

    @Override
    public void onPayFail() {
        told.add("fail");
    }

    /**
     * The latest outcome, or null before any.
     */
    String last() {
        return told.isEmpty() ? null : told.get(told.size() - 1);
    }
}
