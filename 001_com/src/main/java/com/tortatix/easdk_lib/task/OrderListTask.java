/*
 * Keeps the query's arguments from the constructor, then, as a ServerTask, builds the order/list
 * call from them in request. It passes the page or the failure to the callback. Each task asks for
 * one page, so a caller pages by building a new task each time.
 */
package com.tortatix.easdk_lib.task;

import android.content.Context;

import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.net.ApiService;

import io.reactivex.Observable;

/**
 * One page of the player's orders of a type ("done" or "error") for a role; extra is "{}" for the
 * first page, then what the previous page gave for the next.
 */
public class OrderListTask extends ServerTask<OrderBeanList> {
    private final String playerId;
    /**
     * A string, sent as the page_size form field exactly as given.
     */
    private final String pageSize;
    private final String serverId;
    private final String roleId;
    private final String orderType;
    private final String extra;
    private final OrderListCallback callback;

    public OrderListTask(Context context, String playerId, String pageSize, String serverId, String roleId,
                         String orderType, String extra, OrderListCallback callback) {
        super(context);
        this.playerId = playerId;
        this.pageSize = pageSize;
        this.serverId = serverId;
        this.roleId = roleId;
        this.orderType = orderType;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    protected Observable<BaseResult<OrderBeanList>> request() {
        return ApiService.orderList(context, playerId, pageSize, serverId, roleId, orderType, extra);
    }

    @Override
    protected void onSuccess(OrderBeanList orders) {
        callback.onSuccess(orders);
    }

    @Override
    protected void onError(int code, String msg) {
        // code and msg are dropped: the callback only learns that the page failed. callback must
        // not be null.
        callback.onFailure();
    }

    public interface OrderListCallback {
        void onFailure();

        void onSuccess(OrderBeanList orderBeanList);
    }
}
