/*
 * Runs a Google purchase as a chain of asynchronous callbacks: pay asks the gateway to consume any
 * pending purchase, then the product is queried, a server order is created, the gateway payment
 * starts and the receipt is submitted. A failure in the consume, query, order or payment step ends
 * in onPayFail on one static caller callback, and a cancel ends in onPayCancel. pay stores that
 * callback and clearPayCallback drops it, so a second pay before the first finishes sends the
 * first one's results to the newer caller. fetchProducts is a separate query that maps gateway
 * products to SkuDetailsBean.
 */
package com.tortatix.easdk_lib.pay.google;

import android.app.Activity;
import android.content.Context;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.api.OrderApi;
import com.tortatix.easdk_lib.api.callback.OrderReceiptCallback;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.IGWSdkAPICallback;
import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 供调用方使用的Google支付类
 */
public class PayManager {

    /**
     * Read by each step of the pay chain only when its callback fires, and null-checked every
     * time, so results that arrive after clearPayCallback are dropped.
     */
    private static IEASdkAPICallback.ISdkPayCallback payCallback;

    private PayManager() {

    }

    /**
     * A null product yields an empty bean rather than null. The price string is parsed as a long
     * for priceAmountMicros; a value that doesn't parse, such as 1.99, leaves that field at the
     * bean's default while the other fields are still filled.
     */
    private SkuDetailsBean toSkuDetails(Product product) {
        SkuDetailsBean skuDetailsBean = new SkuDetailsBean();
        if (product != null) {
            skuDetailsBean.setSku(product.getProductId());
            skuDetailsBean.setType("inapp");
            skuDetailsBean.setTitle(product.getTitle());//商品标题
            skuDetailsBean.setPrice(product.getSymbolPrice());//商品显示的价格，带符号
            skuDetailsBean.setDescription(product.getDesc());
            try {
                skuDetailsBean.setPriceAmountMicros(Long.parseLong(product.getPrice())); //商品价格，不带符号
            } catch (Exception ignored) {
            }
            skuDetailsBean.setPriceCurrencyCode(product.getCurrency());//货币单位
        }
        return skuDetailsBean;
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls can't create
     * two instances.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private static PayManager instance;

    /**
     * 获取商品信息
     */
    private void queryProductsAndPay(final Activity activity, ArrayList<String> productIds, final String appId, final String channelId,
                                     final String roleId, final String serverId, final String gameId, final String extendField, final String callbackUrl) {
        GWSdkPlatform.getInstance().getPurchaseProducts(activity, productIds, true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int errCode) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
                Logger.warn("---GooglePayManager---pay :onQueryFailure");
            }

            @Override
            public void onQuerySuccess(List<Product> productList) {
                // A null or empty result stops the chain with onPayFail, so no order is created
                // for a missing product.
                if (productList == null || productList.isEmpty()) {
                    if (payCallback != null) {
                        payCallback.onPayFail();
                    }
                    Logger.warn("---GooglePayManager---pay :QueryProducts is null or empty");
                    return;
                }
                //获取道具成功后创建订单、购买
                final Product product = productList.get(0);
                // pay puts exactly one id in the list, so the first product is the one requested.
                createOrderAndPay(product, activity, appId, channelId, roleId, serverId, gameId, extendField, callbackUrl);
            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrderAndPay(final Product product, final Activity activity, final String appId, final String channelId,
                                   final String roleId, final String serverId, final String gameId, final String extendField, final String callbackUrl) {
        // On success the result is cast to CreateOrderBean and passed on to the gateway payment;
        // onError ends the chain with onPayFail.
        OrderApi.createOrder(activity, appId, channelId, roleId, serverId, gameId, product, extendField, callbackUrl, new ServerCallback(activity) {
            @Override
            protected String getTag() {
                return activity.toString();
            }

            protected void onOrderCreated(CreateOrderBean orderBean) {
                startGatewayPay(activity, appId, channelId, serverId, roleId, product, orderBean);
            }

            @Override
            protected void onError(int code, String errorMessage) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
            }

            @Override
            protected void onSuccess(Object t) {
                onOrderCreated((CreateOrderBean) t);
            }
        });
    }

    /**
     * 发起支付
     */
    private static void startGatewayPay(final Activity activity, final String appId, final String channelId, final String serverId, final String roleId,
                                        final Product product, final CreateOrderBean orderBean) {
        GWSdkPlatform.getInstance().doSdkPay(activity, product.getProductId(), appId, orderBean.getResultStr(), new IGWSdkAPICallback.ISdkPayCallback() {
            @Override
            public void onPayFailure(int errCode) {
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
                Logger.warn("支付失败");
            }

            @Override
            public void onPaySuccess(String orderId, PurchaseInfo purchaseInfo) {
                if (payCallback != null) {
                    // The caller gets the server order id from orderBean; the gateway order id is
                    // only logged.
                    payCallback.onPaySuccess(orderBean.getOrderId());
                }
                Logger.info("支付成功: GW_OrderId= " + orderId);
                // Uses the product's own currency when SdkCore says to, otherwise the fixed TWD;
                // for example, a product priced in USD is reported as TWD unless
                // isUseProductCurrency is true.
                String currency = SdkCore.getInstance().isUseProductCurrency() ? product.getCurrency() : "TWD";
                // The caller hears of success before the receipt is submitted, and the receipt
                // outcome goes to OrderReceiptCallback, not payCallback.
                OrderApi.submitReceipt(activity, appId, channelId, orderBean.getOrderId(), serverId, roleId,
                        purchaseInfo.getReceiptSignature(), currency, new OrderReceiptCallback(activity));
            }

            @Override
            public void onPayCancel() {
                if (payCallback != null) {
                    payCallback.onPayCancel();
                }
                Logger.warn("支付取消");
            }
        });
    }

    /**
     * Entry point for a Google payment. The gateway first settles any unconsumed purchase of this
     * product before a new purchase starts. The order's amount is the store product's price.
     */
    public void pay(final Activity activity, final String appId, final String channelId,
                    final String productId, final String callbackUrl,
                    final String serverId, final String roleId, final String extendField,
                    final String amount, final IEASdkAPICallback.ISdkPayCallback callback) {
        // Set before any asynchronous work so that every later step reports to this caller.
        payCallback = callback;
        final ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        // Both the no-pending and consumed outcomes lead into the same product query; the game id
        // is read from SdkCore only at that point.
        GWSdkPlatform.getInstance().consumeBeforePay(activity, productId, appId, new IGWSdkAPICallback.ISdkConsumeCallback() {
            @Override
            public void onNoConsume() {
                queryProductsAndPay(activity, productIds, appId, channelId, roleId, serverId,
                        String.valueOf(SdkCore.getInstance().getGameId()), extendField, callbackUrl);
            }

            @Override
            public void onConsumeSuccess() {
                // The earlier purchase waiting to be consumed is settled: this one goes on.
                onNoConsume();
            }

            @Override
            public void onConsumeFailure(int errCode) {
                // A failed consume shows a retry toast from the ea_lib_bug_again string and fails
                // the payment without starting a new purchase.
                ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_bug_again"));
                if (payCallback != null) {
                    payCallback.onPayFail();
                }
            }
        });
    }


    /**
     * 获取商品详情
     */
    @SuppressWarnings("unused")
    public void fetchProducts(final Context context, final ArrayList<String> productIds, final IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        // Reports straight to the given callback, which must be non-null, and doesn't touch
        // payCallback.
        GWSdkPlatform.getInstance().getPurchaseProducts(context, productIds, true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure(int errCode) {
                callback.onGetFailed();
            }

            @Override
            public void onQuerySuccess(List<Product> productList) {
                // An empty or null list counts as failure rather than as success with no products.
                if (productList == null || productList.size() == 0) {
                    callback.onGetFailed();
                    return;
                }
                List<SkuDetailsBean> skuDetailsBeans = new ArrayList<>();
                for (Product detail : productList) {
                    skuDetailsBeans.add(toSkuDetails(detail));
                }
                callback.onGetSuccess(skuDetailsBeans);
            }
        });

    }

    //释放变量
    public synchronized void clearPayCallback() {
        // Later results from an unfinished pay chain then hit the null checks and are dropped.
        payCallback = null;
    }

}
