/*
 * Builds the form fields of two store-order requests (creating the order, then sending its paid
 * receipt) and hands each ApiService request to the caller's ServerCallback. Both requests start
 * from the same player fields, read from SdkCore at call time, so each one carries whichever
 * player is logged in when it is made.
 */
package com.tortatix.easdk_lib.api;

import android.app.Activity;

import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.api.callback.OrderReceiptCallback;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.wellevia.gateway.core.bean.Product;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The SDK server's order calls for store (Google) purchases, for the logged-in player; results
 * come on the main thread to the given callbacks.
 */
public final class OrderApi {
    private OrderApi() {
    }

    /** An order for the store's product: its price (the store's micros as money) and currency. */
    public static void createOrder(Activity activity, String appId, String channelId, String roleId, String serverId,
                                   String gameId, Product product, String extendField, String callbackUrl,
                                   ServerCallback callback) {
        Map<String, String> fields = playerFields(appId, channelId, serverId, roleId);
        fields.put("game_id", gameId);
        fields.put("product_id", product.getProductId());
        // The price is read as millionths of the currency unit: 4990000 becomes 4.990000,
        // stripTrailingZeros makes it 4.99, and toPlainString keeps 30000000 as "30" rather than
        // "3E+1".
        fields.put("amount", new BigDecimal(product.getPrice()).movePointLeft(6).stripTrailingZeros().toPlainString());
        fields.put("currency", product.getCurrency());
        fields.put("pay_type", "google");
        fields.put("extend_field", extendField);
        fields.put("callback_url", callbackUrl);
        // Every null value, the player id included, is sent as an empty string, so the request
        // never carries a null.
        fields.replaceAll((name, value) -> value == null ? "" : value);
        subscribe(ApiService.createOrder(activity, fields), callback);
    }

    /** The store's receipt of the paid order, in the currency the order is booked in. */
    public static void submitReceipt(Activity activity, String appId, String channelId, String orderId, String serverId,
                                     String roleId, String receipt, String currency, OrderReceiptCallback callback) {
        Map<String, String> fields = playerFields(appId, channelId, serverId, roleId);
        fields.put("order_id", orderId);
        fields.put("receipt", receipt);
        fields.put("currency", currency);
        fields.replaceAll((name, value) -> value == null ? "" : value);
        subscribe(ApiService.submitReceipt(activity, fields), callback);
    }

    private static Map<String, String> playerFields(String appId, String channelId, String serverId, String roleId) {
        // With no player logged in, player_id is empty and the request is still made.
        PlayerLoginResultBean player = SdkCore.getInstance().getPlayerLoginResult();
        Map<String, String> fields = new HashMap<>();
        fields.put("player_id", player == null ? "" : player.getPlayerId());
        fields.put("app_id", appId);
        fields.put("channel_id", channelId);
        fields.put("server_id", serverId);
        fields.put("role_id", roleId);
        return fields;
    }

    /**
     * The ApiService observables are used raw, so their element type is unchecked here; the
     * callback casts the result itself, as OrderReceiptCallback does.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Observable observable, ServerCallback callback) {
        observable.subscribe(callback);
    }
}
