/*
 * Shows a paged list of one order type, with pull-to-refresh and load-on-scroll; subclasses choose
 * the type through getOrderType. initData captures the type, current player and role info.
 * createView inflates the layout, binds views and listeners, then starts the first refresh. A
 * refresh requests the first page of 10 with an empty cursor and replaces the list and adapter;
 * loading more sends the cursor from the last page and appends. The loading flag, the refreshing
 * state and the adapter's no-more footer stop page requests from overlapping or going past the
 * end.
 */
package com.tortatix.easdk_lib.ui;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.task.OrderListTask;
import com.tortatix.easdk_lib.adapter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentBaseOrder extends BaseFragment {
    /**
     * 订单类型
     */
    private String                      orderType;
    /**
     * 提示语TextView，订单为空时显示
     */
    private TextView                    emptyView;
    /**
     * 错误语TextView，加载失败时显示
     */
    private TextView                    errorView;
    /**
     * 订单信息列表
     */
    private List<OrderBean>             orders;
    /**
     * 订单信息适配器
     */
    private LoadMoreAdapter adapter;
    /**
     * 游戏内角色信息
     */
    private RoleInfoBean                roleInfo;
    /**
     * 当前玩家
     */
    private PlayerBean                  currentPlayer;
    /**
     * List的Layout
     */
    private ConstraintLayout            rootLayout;
    /**
     * List
     */
    private RecyclerView                recyclerView;
    /**
     * 下拉刷新
     */
    private SwipeRefreshLayout          refreshLayout;
    /**
     * 是否正在加载更多
     */
    private boolean                     loading;
    /**
     * 刷新订单Task
     */
    private OrderListTask refreshRequest;
    /**
     * 加载更多刷新Task
     */
    private OrderListTask loadMoreRequest;
    /**
     * 下一订单列表加载所需Extra
     */
    private String                      nextPageExtra;


    @Override
    protected void initData() {

        Log.e("TAG", "FragmentOrderDone:onInitData");
        // Role info and player are read only here, so later refreshes use these values until the
        // fragment is created again.
        orderType = getOrderType();
        orders = new ArrayList<>();
        currentPlayer = SdkCore.getInstance().getCurrentPlayer();
        roleInfo = SdkCore.getInstance().getRoleInfo();
    }

    /**
     * Returns the order type sent with every page request.
     */
    protected abstract String getOrderType();

    /* ==========================私有部分(业务无关)========================= */

    /**
     * 获取对应布局中的控件
     */
    private void bindViews() {
        // Views are looked up by resource name inside the inflated root; errorView must exist
        // before loadOrders, whose failure path shows it.
        refreshLayout = rootLayout
                .findViewById(ResourceHelper.getId(mActivity, "ea_order_swipe_refresh_layout"));
        recyclerView = rootLayout.findViewById(ResourceHelper.getId(mActivity,
                "ea_order_recycler_view"));
        emptyView = rootLayout.findViewById(ResourceHelper.getId(mActivity,
                "ea_order_done_none_view"));
        errorView = rootLayout.findViewById(ResourceHelper.getId(mActivity,
                "ea_order_done_error_view"));

        // 异常情况视图的点击事件，重新加载订单信息
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error message hides it and runs a full refresh, the same path as
                // pull-to-refresh.
                errorView.setVisibility(View.GONE);
                loadOrders();
            }
        });
        // 设置各view的监听事件
        setupListeners();
    }

    /**
     * 设置各view的监听事件
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug("FragmentOrderDone---onRefresh is called");
                loadOrders();
            }
        });

        // The layout manager is set here because onScrolled casts it back to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                /* ==================================滑动到底部，完成无限加载=================================== */

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int count = recyclerView.getAdapter().getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();

                // Fires when the last adapter position is visible: with 10 items, last visible
                // position 9 equals count - 1 and more are requested. The guards in loadMoreOrders
                // stop repeated scroll events from starting a second request.
                if (lastVisibleItemPosition == count - 1 && visibleItemCount > 0) {
                    loadMoreOrders();
                }
            }
        });
    }

    /**
     * 刷新，获取全部最新订单信息
     */
    private void loadOrders() {
        // Without a role or current player, nothing is requested and the spinner stops.
        if (roleInfo != null && currentPlayer != null) {
            // A pull gesture has already started the spinner, while the first load or an
            // error-view tap has not, so it is started here only when needed.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            // A page still loading belongs to the list this refresh replaces.
            if (loadMoreRequest != null) {
                loadMoreRequest.cancelTask();
            }
            // Resets paging: clearing loading lets load-more start again after this refresh, and
            // "{}" is the cursor sent for the first page.
            loading = false;
            nextPageExtra = "{}";
            // The page size is 10, and the same number is the threshold below which a page is
            // treated as the last.
            refreshRequest =new OrderListTask(mActivity, currentPlayer.getPlayerId(),
                    String.valueOf(10), roleInfo.getGameServerId(),
                    roleInfo.getGameRoleId(), orderType, nextPageExtra, new OrderListTask
                            .OrderListCallback() {
                        @Override
                        public void onFailure() {
                            refreshLayout.setRefreshing(false);
                            // A failed refresh keeps any orders already shown and shows the error
                            // view only when the list is empty.
                            if(orders == null || orders.size()<=0){
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(OrderBeanList orderBeanList) {
                            if (orderBeanList != null && orderBeanList.getOrder_list() != null &&
                                    orderBeanList.getOrder_list().size() > 0) {
                                if (orders == null) {
                                    orders = new ArrayList<>();
                                }
                                orders.clear();
                                orders.addAll(orderBeanList.getOrder_list());
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.GONE);
                                // Each successful refresh sets a new adapter over the same orders
                                // list; appendOrders later notifies this adapter after adding to
                                // that list.
                                adapter = new LoadMoreAdapter(mActivity, orders);
                                recyclerView.setAdapter(adapter);
                                // Example: a first page of 7 orders shows the no-more footer at
                                // once, so scrolling to the end will not request page two.
                                if (orderBeanList.getOrder_list().size() < 10) {
                                    adapter.showNoMoreView();
                                }
                                nextPageExtra = orderBeanList.getExtra_for_next_request();
                            } else {
                                // An empty result shows the empty view but leaves the previous
                                // orders and adapter in place.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    });
            refreshRequest.execute();
        } else {
            Logger.debug("FragmentOrderDone---RoleInfoBean = null or CurrentPlayer = null");
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 加载更多订单
     */
    private void loadMoreOrders() {
            // Runs only when no refresh is in progress and no page is loading; loading is set
            // before the task starts, so scroll events fired meanwhile stop at this check.
            if (!refreshLayout.isRefreshing() && !loading) {
                // The shown code calls showNoMoreView exactly when a page returns fewer than
                // 10 or no orders, so this flag marks that there are no more pages.
                if (adapter.isNoMoreVisible()) {
                    return;
                }
                //正在加载状态
                loading = true;

                // Sends the cursor from the last successful page. Role and player are not checked
                // here because this point needs an adapter, and an adapter is set only after a
                // refresh that had both.
                loadMoreRequest = new OrderListTask(mActivity, currentPlayer.getPlayerId(),
                        String.valueOf(10), roleInfo.getGameServerId(),
                        roleInfo.getGameRoleId(), orderType, nextPageExtra, new OrderListTask
                        .OrderListCallback() {
                    @Override
                    public void onFailure() {
                        // On failure the adapter shows a retry footer whose click calls
                        // loadMoreOrders again; loading is cleared so that a retry or a scroll can
                        // proceed.
                        if (adapter != null) {
                            adapter.showErrorView(new LoadMoreAdapter.OnRetryClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadMoreOrders();
                                }
                            });
                        }
                        loading = false;
                    }

                    @Override
                    public void onSuccess(OrderBeanList orderBeanList) {
                        if (orderBeanList != null && orderBeanList
                                .getOrder_list() != null && orderBeanList
                                .getOrder_list().size() > 0) {
                            appendOrders(orderBeanList.getOrder_list());
                            nextPageExtra = orderBeanList.getExtra_for_next_request();
                        }else{
                            // An empty page marks the end with the no-more footer, which later
                            // load attempts check before requesting.
                            adapter.showNoMoreView();
                        }
                        loading = false;
                    }
                });
                loadMoreRequest.execute();
            }
    }

    /**
     * 追加更多订单信息
     *
     * @param orderList 新增订单列表
     */
    private void appendOrders(List<OrderBean> orderList) {
        // New orders go into the list the adapter already holds, so notifyDataSetChanged shows
        // them; a page shorter than 10 marks the end.
        orders.addAll(orderList);
        adapter.notifyDataSetChanged();
        if (orderList.size() < 10) {
            adapter.showNoMoreView();
        }
    }

    /* ==================================开放接口(BaseFragment)========================================= */

    /**
     * 展示界面，初始化控件等
     */
    @Override
    protected View createView(View v) {
        // ConstraintLayout构建的订单列表Fragment布局
        rootLayout = (ConstraintLayout) mActivity.getLayoutInflater()
                .inflate(ResourceHelper.getLayout(mActivity, "ea_fragment_order"), null);
        ViewInjector.inject(this, rootLayout);
        // 绑定各控件并设置其监听事件
        bindViews();
        // 加载订单信息(错误页面的点击和下拉刷新用同一个方法)
        loadOrders();
        return rootLayout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever page requests were started; either may be null if no request of that
        // kind was ever made.
        if (loadMoreRequest != null) {
            loadMoreRequest.cancelTask();
        }
        if (refreshRequest != null) {
            refreshRequest.cancelTask();
        }
    }
}
