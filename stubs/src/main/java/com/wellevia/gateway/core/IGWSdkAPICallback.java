package com.wellevia.gateway.core;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.List;

/** Stand-in (see GWSdkPlatform): the gateway's result callbacks. */
public interface IGWSdkAPICallback {
    interface ISdkSkuDetailsCallback {
        void onQueryFailure(int errCode);

        void onQuerySuccess(List<Product> productList);
    }

    interface ISdkPayCallback {
        void onPayFailure(int errCode);

        void onPaySuccess(String orderId, PurchaseInfo purchaseInfo);

        void onPayCancel();
    }

    interface ISdkConsumeCallback {
        void onNoConsume();

        void onConsumeSuccess();

        void onConsumeFailure(int errCode);
    }
}
