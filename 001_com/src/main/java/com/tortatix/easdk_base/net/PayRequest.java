/*
 * Builds the two order requests through ApiService and waits on the calling thread for the
 * server's first answer. createOrder gathers its eight form fields into a map; confirmOrder passes
 * its values straight on. Both go through call, which turns a failed request into a logged error
 * and a null result, so BaseRequestTask can tell an unreachable server (null) from a refused order
 * (a result with a nonzero code).
 */
package com.tortatix.easdk_base.net;

import android.content.Context;

import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.bean.ConfirmOrderBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.net.ApiService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The net layer's synchronous order calls for a pay screen's worker thread (BaseRequestTask):
 * each returns the server's answer, or null when the server can't be reached.
 */
public final class PayRequest {
    private PayRequest() {
    }

    public static BaseResult<CreateOrderBean> createOrder(Context context, String playerId, String gameOrderId, String gameRoleId,
                                                          String gameServerId, String payType, String price, String productTitle,
                                                          String productId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("player_id", playerId);
        fields.put("game_order_id", gameOrderId);
        fields.put("role_id", gameRoleId);
        fields.put("server_id", gameServerId);
        fields.put("pay_type", payType);
        fields.put("amount", price);
        fields.put("product_title", productTitle);
        fields.put("product_id", productId);
        // A null argument becomes "", so each of the eight fields goes out with a value, empty
        // where the caller passed null.
        fields.replaceAll((name, value) -> value == null ? "" : value);
        return call(ApiService.api(context).createOrder(fields));
    }

    public static BaseResult<ConfirmOrderBean> confirmOrder(Context context, String gameRoleId, String gameServerId, String orderId,
                                                            String payType, String playerId) {
        return call(ApiService.api(context).confirmOrder(playerId, gameRoleId, gameServerId, orderId, payType));
    }

    /**
     * blockingFirst holds the thread until the first answer arrives; a request error, or
     * completion with no answer, comes out as a RuntimeException and yields null.
     */
    private static <T> BaseResult<T> call(Observable<BaseResult<T>> request) {
        try {
            return request.blockingFirst();
        } catch (RuntimeException e) {
            Logger.error("PayRequest: " + e.getMessage());
            return null;
        }
    }
}
