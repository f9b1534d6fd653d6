/*
 * Shows a list of orders in a RecyclerView with one extra footer row after them that reports
 * paging state. getItemCount adds one slot after the orders, and getItemViewType marks that last
 * slot as type 0; onCreateHolder and bindHolder then inflate and fill either the footer or an
 * order row using the same holder class. When the footer is bound, its holder is kept in
 * mLoadingHolder, so showNoMoreView, showErrorView and isNoMoreVisible have an effect only after
 * the footer has been bound at least once. The list passed in is kept rather than copied, so
 * changes made to it appear once the adapter is notified.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.bean.OrderBean;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadMoreAdapter extends RecyclerView.Adapter {
	private     Context                 mContext;
	private     List<OrderBean>         mOrders;
	private SimpleDateFormat mDateFormat;
	/**
	 * Footer holder captured in bindHolder. It is null until the footer is first bound; if
	 * RecyclerView rebinds the footer, it becomes the most recently bound holder.
	 */
	private LoadMoreViewHolder mLoadingHolder;


	public LoadMoreAdapter(Context context, List<OrderBean> orderBeans) {
		mContext = context;
		mOrders = orderBeans;
		// Formats the Date built from create_time milliseconds, using the device default locale
		// and time zone.
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return onCreateHolder(viewGroup, viewType);
	}

	/**
	 * Shows the "no more" view; it does nothing until the footer has been bound at least once.
	 */
	public void showNoMoreView() {
		if(mLoadingHolder != null) {
			mLoadingHolder.showNoMoreView();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder loadMoreViewHolder, int position) {
		// The cast holds because onCreateHolder builds every holder as a LoadMoreViewHolder.
		bindHolder((LoadMoreViewHolder) loadMoreViewHolder, position);
	}

	@NonNull
	public LoadMoreViewHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {

		View view;
		// Type 0 gets the footer layout and every other type gets the order row. Both use the one
		// holder class, so views missing from the inflated layout are left null in that holder.
		if (viewType == 0) {
			view = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayout(mContext, "ea_load_more_view"), parent, false);
		} else {
			view = LayoutInflater.from(mContext).inflate(ResourceHelper.getLayout(mContext, "ea_order_item_layout"), parent, false);
		}
		return new LoadMoreViewHolder(view);
	}

	public void bindHolder(@NonNull LoadMoreViewHolder holder, int position) {
		if (getItemViewType(position) == 0) {
			// Remembering the bound footer holder is what lets the public show methods later
			// switch its loading, error and no-more states.
			mLoadingHolder = holder;
		} else {
			// Stays 0 when create_time cannot be parsed as a long, for example null or "abc". The
			// row then shows the epoch instant 1970-01-01 00:00:00 UTC, converted to local time.
			long tempTime = 0;
			try {
				tempTime = Long.parseLong(mOrders.get(position).getCreate_time());
			} catch (Exception e) {
				Logger.logDebug("LoadMoreAdapter---" + e.getMessage());
			}

			holder.orderNumberView.setText(mOrders.get(position).getOrder_id());
			holder.orderTimeView.setText(mDateFormat.format(new Date(tempTime)));
			holder.orderPriceView.setText(mOrders.get(position).getProduct_money());
			// "done" shows the finish time; other states show the creation time, as the layout does.
			if ("done".equals(mOrders.get(position).getStatus())) {
				holder.orderStateView.setText(ResourceHelper.getString(mContext, "ea_lib_order_state_done_text"));
				holder.orderStateImage.setImageResource(ResourceHelper.getDrawable(mContext, "ea_order_state_done"));
				holder.orderTimeLabelView.setText(ResourceHelper.getString(mContext, "ea_lib_order_time_done_text"));
			} else {
				String state;
				// Status codes are matched case-sensitively. Any value other than the four listed
				// codes gets the unknown-state text.
				switch (mOrders.get(position).getStatus()) {
					case "unpay":
						state = ResourceHelper.getString(mContext, "ea_lib_order_state_un_pay_text");
						break;
					case "undone":
						state = ResourceHelper.getString(mContext, "ea_lib_order_state_un_done_text");
						break;
					case "doing":
						state = ResourceHelper.getString(mContext, "ea_lib_order_state_doing_text");
						break;
					case "error":
						state = ResourceHelper.getString(mContext, "ea_lib_order_state_error_text");
						break;
					default:
						state = ResourceHelper.getString(mContext, "ea_lib_order_state_unknown_text");
						break;
				}
				holder.orderStateView.setText(state);
				// Every status other than "done" shares the same error icon and the creation-time
				// label.
				holder.orderStateImage.setImageResource(ResourceHelper.getDrawable(mContext, "ea_order_state_error"));
				holder.orderTimeLabelView.setText(ResourceHelper.getString(mContext, "ea_lib_order_time_text"));
			}
		}
	}

	/**
	 * Puts the footer into its error state; a click there switches the footer to loading before
	 * notifying the listener.
	 */
	public void showErrorView(final OnRetryClickListener listener) {
		if(mLoadingHolder != null) {
			mLoadingHolder.showErrorView();
			mLoadingHolder.errorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mLoadingHolder.showLoadingView();
					if (listener != null) {
						listener.onClick(view);
					}
				}
			});
		}
	}

	public boolean isNoMoreVisible() {
		// False until the footer has been bound, even if no more data remains.
		return mLoadingHolder!=null && mLoadingHolder.noMoreLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public int getItemCount() {
		// The extra slot is the footer. An empty order list still gives a count of 1, with the
		// footer at position 0.
		return mOrders.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 orders the count is 4: position 3 is the footer (type 0) and positions 0 to 2 are
		// orders (type 1).
		if (position == getItemCount() - 1) {
			return 0;
		} else {
			return 1;
		}
	}

	public interface OnRetryClickListener {
		void onClick(View view);
	}

	/**
	 * Inner, non-static class so the constructor can reach mContext for resource id lookups.
	 */
	class LoadMoreViewHolder extends RecyclerView.ViewHolder {
		TextView orderNumberView;
		TextView orderTimeView;
		TextView orderTimeLabelView;
		TextView orderPriceView;
		TextView orderStateView;
		ImageView orderStateImage;
		View loadingLayout;
		View errorLayout;
		View noMoreLayout;

		LoadMoreViewHolder(View view) {
			super(view);
			orderNumberView = view.findViewById(ResourceHelper.getId(mContext, "ea_order_number_value"));
			orderTimeLabelView = view.findViewById(ResourceHelper.getId(mContext, "ea_order_time"));
			orderTimeView = view.findViewById(ResourceHelper.getId(mContext, "ea_order_time_value"));
			orderPriceView = view.findViewById(ResourceHelper.getId(mContext, "ea_order_price_value"));
			orderStateView = view.findViewById(ResourceHelper.getId(mContext, "ea_order_state"));
			orderStateImage = view.findViewById(ResourceHelper.getId(mContext, "ea_order_state_image"));
			loadingLayout = view.findViewById(ResourceHelper.getId(mContext, "ea_loading_layout"));
			errorLayout = view.findViewById(ResourceHelper.getId(mContext, "ea_load_error_layout"));
			noMoreLayout = view.findViewById(ResourceHelper.getId(mContext, "ea_load_no_more_layout"));
		}

		/**
		 * Each of the three show methods makes exactly one footer layout visible and hides the
		 * other two.
		 */
		void showErrorView() {
			Logger.logDebug("LoadMoreAdapter--- showErrorView");
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			noMoreLayout.setVisibility(View.GONE);
		}

		void showLoadingView() {
			Logger.logDebug("LoadMoreAdapter---showLoadingView");
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			noMoreLayout.setVisibility(View.GONE);
		}

		void showNoMoreView() {
			Logger.logDebug("LoadMoreAdapter---showNoMoreView");
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			noMoreLayout.setVisibility(View.VISIBLE);
		}
	}
}
