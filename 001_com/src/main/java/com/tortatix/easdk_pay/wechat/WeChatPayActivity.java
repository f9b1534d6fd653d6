/*
 * Runs a WeChat app payment in an activity with a dimmed background over the game. onCreate reads
 * the order fields from the extras that WechatPayManager.pay put there. If WeChat is installed, it
 * runs CreateOrderTask, which gets an SDK order and a prepay string from the server. That string
 * is parsed into a PayReq and sent to WeChat, and a WXPayCallback stored in the manager receives
 * WeChat's result code. A success code starts ConfirmOrderTask to check the order with the server,
 * and every failure path ends in notifyPayFail, which tells the game's callback and closes the
 * page.
 */
package com.tortatix.easdk_pay.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.ad_statistics.AdTrackerHub;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.bean.ConfirmOrderBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.net.BaseRequestTask;
import com.tortatix.easdk_base.net.PayRequest;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.StringUtil;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_interface.EasdkInterface;

import java.util.HashMap;
import java.util.Map;

public class WeChatPayActivity extends BaseActivity {
	
	/**
	 * Created with the app id from the wx_app_id string resource, and used both to check that
	 * WeChat is installed and to send the pay request.
	 */
	private IWXAPI wxApi;
	/**
	 * Holds the callback registered at the time this activity was created, and may be null, which
	 * is why each use is checked first.
	 */
	private IEASdkAPICallback.ISdkPayCallback sdkPayCallback;
	
	private String productId;
	private String playerId;
	private String productTitle;
	private double productPrice;
	private String gameOrderId;
	private String gameServerId;
	private String gameRoleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasdkInterface.getInstance().setActivity(this);
		setWindowBackgroundColor(Color.argb(150, 0, 0, 0));
		wxApi = WXAPIFactory.createWXAPI(this, ResourceHelper.getString(this, "wx_app_id"));
		sdkPayCallback = WechatPayManager.getInstance().getSdkPayCallback();
		
		productId = getIntent().getStringExtra("product_id");
		playerId = getIntent().getStringExtra("player_id");
		productTitle = getIntent().getStringExtra("product_title");
		// Defaults to 0.0 if the extra is absent, and is later sent as text through "" +
		// productPrice, so 6.0 goes out as "6.0".
		productPrice = getIntent().getDoubleExtra("product_price", 0.00d);
		gameOrderId = getIntent().getStringExtra("game_order_id");
		gameServerId = getIntent().getStringExtra("game_server_id");
		gameRoleId = getIntent().getStringExtra("game_role_id");
		// Without WeChat installed, no server order is created and the game's callback gets
		// onPayFail right away.
		if( wxApi.isWXAppInstalled() ){
			new CreateOrderTask(this).execute();
		}else{
	        notifyPayFail();
			ToastManager.getInstance(WeChatPayActivity.this).makeCommonToast(ResourceHelper.getString(WeChatPayActivity.this, "ea_base_wechat_uninstall_text"));
		}
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void handleIntent(Intent intent) {
		
	}

	/**
	 * Splits an a=b&c=d string at each & and then at the first = of each piece, so a value may
	 * itself contain =. For example, "a=1&b=x=y" gives a→"1" and b→"x=y". Values are not
	 * URL-decoded, and a repeated key keeps its last value.
	 */
	private HashMap<String, String> parseQueryParams(String query){
		HashMap<String, String> map = new HashMap<String, String>();
		String [] contents = query.split("&");
		int poi = 0;
		for( String content : contents ){
			poi = content.indexOf("=");
			map.put(content.substring(0, poi), content.substring(poi + 1));
		}

		return map;
	}
	
	/**
	 * This is the shared exit for failures: it reports to the game if a callback exists, then
	 * calls closePage.
	 */
	private void notifyPayFail(){
		if( sdkPayCallback != null ){
			sdkPayCallback.onPayFail();
		}
		
		closePage();
	}
	
	/**
	 * Records the purchase from client data: the price from the intent as a string, for example
	 * "6.0", the product id, the pay type "wechat" and empty strings for the fields the intent
	 * cannot fill.
	 */
	private void recordPayEvent(){
		if(AdTrackerHub.getInstance().getTracker()!=null){
			AdTrackerHub.getInstance().getTracker().trackPurchase(String.valueOf(productPrice), "", 
						  productId, "", "wechat", playerId, "client");
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the WXPayCallback means a later WeChat result cannot start a confirm or fail
		// for this destroyed activity.
		if( WechatPayManager.getInstance().getPayCallback() != null ){
			WechatPayManager.getInstance().setPayCallback(null);
		}
	}
	
	private class CreateOrderTask extends BaseRequestTask {

		private Context context;
		
		public CreateOrderTask(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Sends the order with pay type "wechat" and the price as text. It is called from
		 * doInBackground.
		 */
		protected BaseResult<CreateOrderBean> requestCreateOrder(
				Object... params) {
			
			return PayRequest.createOrder(context, playerId, gameOrderId, gameRoleId, gameServerId, "wechat", "" + productPrice, productTitle, productId);
		}

		@Override
		protected void onError() {
			super.onError();
			Logger.error("WeChatPayActivity---Order onError");
			notifyPayFail();
		}
		

		@Override
		protected void onSuccess(BaseResult result) {
			super.onSuccess(result);
			// orderId is the SDK's own order id, not gameOrderId. It is kept final so the WeChat
			// callback and the confirm step can use it.
			final String orderId = ((CreateOrderBean) result.getResult()).getOrderId();
			Logger.debug("WeChatPayActivity---Order success,now start to pay! orderid="+orderId);
			// An empty prepay string leaves nothing to send to WeChat, so the payment fails here.
			if( StringUtil.isEmpty(((CreateOrderBean) result.getResult()).getResultStr()) ){
				notifyPayFail();
				return;
			}
			HashMap<String, String> params = parseQueryParams(((CreateOrderBean) result.getResult()).getResultStr());
			
			PayReq req = new PayReq();
			req.appId = params.get("appid");
			req.partnerId = params.get("partnerid");
			req.prepayId = params.get("prepayid");
			req.nonceStr = params.get("noncestr");
			req.timeStamp = params.get("timestamp");
			req.packageValue = params.get("package");
			req.sign = params.get("sign");
			
			StringBuilder paras = new StringBuilder("WX Order result: ");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paras.append("\n").append(entry.getKey())
				.append(" : ").append(entry.getValue());
			}
			Logger.debug( "WeChatPayActivity---" + paras );
			
			// sendReq hands the request to WeChat, and its answer comes back later through the
			// WXPayCallback set just below.
			wxApi.sendReq(req);
			
			WechatPayManager.getInstance().setPayCallback(new WechatPayManager.WXPayCallback() {
				
				@Override
				public void wxPayResult(int resultCode) {
					Logger.debug( "WeChatPayActivity---WXPayCallback: resultCode= " + resultCode );
					// ERR_OK (0) means WeChat reports success, but the order is still confirmed
					// with the server before the game is told. Any other code, such as -2 for a
					// user cancel, fails the payment.
					if( resultCode == BaseResp.ErrCode.ERR_OK ){
						new ConfirmOrderTask(context, orderId).execute();
					}else{
						notifyPayFail();
					}
				}
			});
			
		}

		@Override
		protected void onFail(BaseResult result) {
			super.onFail(result);
			Logger.error("WeChatPayActivity---Order onFail");
			notifyPayFail();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestCreateOrder(params);
		}
		
	}
	
	
	private class ConfirmOrderTask extends BaseRequestTask {

		private String orderId;
		private Context context;
		
		public ConfirmOrderTask(Context context, String orderId) {
			super(context);
			this.context = context;
			this.orderId = orderId;
		}

		protected BaseResult<ConfirmOrderBean> requestConfirmOrder(
				Object... params) {
			
			return PayRequest.confirmOrder(context, gameRoleId, gameServerId, orderId, "wechat", playerId);
		}

		@Override
		protected void onError() {
			super.onError();
			Logger.error("WeChatPayActivity---Order onError");
			// WeChat has already reported success at this point, so the purchase is still recorded
			// from client data before the failure is reported.
			recordPayEvent();
			notifyPayFail();
		}

		@Override
		protected void onSuccess(BaseResult result) {
			super.onSuccess(result);
			// The game receives the SDK order id, and on success the activity is finished directly
			// rather than through closePage.
			if( sdkPayCallback != null ){
				sdkPayCallback.onPaySuccess(orderId);
			}
			
			if("ge".equals(WechatPayManager.getInstance().getLoginType())){
        		ToastManager.getInstance(WeChatPayActivity.this).makeCommonToast(ResourceHelper.getString(WeChatPayActivity.this, "ea_pay_ge_hint_text"));
			}
			
			// The purchase is tracked with the server-confirmed amount, currency, product, country
			// and pay type, marked with the source "server".
			if(AdTrackerHub.getInstance().getTracker()!=null && result.getResult()!=null){
				ConfirmOrderBean b = (ConfirmOrderBean) result.getResult();
				AdTrackerHub.getInstance().getTracker().trackPurchase(b.getProductMoney(), b.getProductMoneyCurrency(), 
						b.getProductId(), b.getCountry(), b.getPayType(), playerId, "server");
			}
			WeChatPayActivity.this.finish();
		}

		@Override
		protected void onFail(BaseResult result) {
			super.onFail(result);
			Logger.error("WeChatPayActivity---Order onFail");
			recordPayEvent();
			notifyPayFail();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestConfirmOrder(params);
		}
		
	}
	
}
