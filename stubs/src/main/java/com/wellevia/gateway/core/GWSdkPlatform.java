package com.wellevia.gateway.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wellevia.gateway.core.bean.Product;
import com.wellevia.gateway.core.bean.PurchaseInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the in-house payment gateway over the store's billing (neither is served here).
 * It is a plain store on this machine: the products put in its catalog, purchases that stay
 * owned until consumed, results on the main thread as the store gives them. Nobody pays here:
 * a purchase ends unpaid (onPayFailure(ERROR_UNPAID)) unless a test's own call answers the
 * store's pay sheet for the next purchase (answerNextPurchase); setAvailable(false) is a store
 * that can't be reached.
 */
public class GWSdkPlatform {
    public static final int ERROR_UNPAID = 1;
    public static final int ERROR_SERVICE_UNAVAILABLE = 2;
    public static final int ERROR_ITEM_UNAVAILABLE = 4;
    public static final int ERROR_ITEM_ALREADY_OWNED = 7;

    /** The player's answer to the store's pay sheet. */
    public enum Answer { UNPAID, PAID, CANCELED }

    private static final GWSdkPlatform INSTANCE = new GWSdkPlatform();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Product> catalog = new LinkedHashMap<>();
    private final Set<String> owned = new HashSet<>();
    private Answer nextAnswer = Answer.UNPAID;
    private boolean available = true;
    private int orders;

    public static GWSdkPlatform getInstance() {
        return INSTANCE;
    }

    /** The store's console: a product that the store sells. */
    public synchronized void putProduct(Product product) {
        catalog.put(product.getProductId(), product);
    }

    /** What the player does on the next pay sheet; the one after it is unpaid again. */
    public synchronized void answerNextPurchase(Answer answer) {
        nextAnswer = answer;
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized void getPurchaseProducts(Context context, ArrayList<String> productIds, boolean inApp,
                                                 final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        if (!available) {
            main.post(() -> callback.onQueryFailure(ERROR_SERVICE_UNAVAILABLE));
            return;
        }
        final List<Product> found = new ArrayList<>();
        for (String id : productIds) {
            if (catalog.containsKey(id)) {
                found.add(catalog.get(id));
            }
        }
        main.post(() -> callback.onQuerySuccess(found));
    }

    /** A purchase of the product that was paid and not yet consumed is consumed first. */
    public synchronized void consumeBeforePay(Activity activity, String productId, String appId,
                                              final IGWSdkAPICallback.ISdkConsumeCallback callback) {
        if (!available) {
            main.post(() -> callback.onConsumeFailure(ERROR_SERVICE_UNAVAILABLE));
        } else if (owned.remove(productId)) {
            main.post(callback::onConsumeSuccess);
        } else {
            main.post(callback::onNoConsume);
        }
    }

    /** The store's pay sheet for the product; payload ties the purchase to the caller's order. */
    public synchronized void doSdkPay(Activity activity, String productId, String appId, String payload,
                                      final IGWSdkAPICallback.ISdkPayCallback callback) {
        Answer answer = nextAnswer;
        nextAnswer = Answer.UNPAID;
        final int error;
        if (!available) {
            error = ERROR_SERVICE_UNAVAILABLE;
        } else if (!catalog.containsKey(productId)) {
            error = ERROR_ITEM_UNAVAILABLE;
        } else if (owned.contains(productId)) {
            error = ERROR_ITEM_ALREADY_OWNED;
        } else if (answer == Answer.CANCELED) {
            main.post(callback::onPayCancel);
            return;
        } else if (answer == Answer.UNPAID) {
            error = ERROR_UNPAID;
        } else {
            owned.add(productId);
            final String orderId = "GPA." + (++orders);
            try {
                final PurchaseInfo info = new PurchaseInfo(new JSONObject()
                        .put("orderId", orderId)
                        .put("productId", productId)
                        .put("developerPayload", payload)
                        .put("purchaseToken", UUID.randomUUID().toString()).toString());
                main.post(() -> callback.onPaySuccess(orderId, info));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        main.post(() -> callback.onPayFailure(error));
    }
}
