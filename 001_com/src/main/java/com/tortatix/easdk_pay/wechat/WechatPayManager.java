/*
 * Singleton that starts a WeChat payment and holds the state it shares with WeChatPayActivity: the
 * game's pay callback, the login type and the WXPayCallback for WeChat's result code. pay stores
 * the callback and login type first, then passes the order fields to the activity as intent
 * extras, which it reads back under the same keys.
 */
package com.tortatix.easdk_pay.wechat;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.IEASdkAPICallback;

public class WechatPayManager {

	private static final String TAG = "WechatPayManager---";
	private static WechatPayManager INSTANCE;
	private IEASdkAPICallback.ISdkPayCallback mSdkPayCallback;
	private WXPayCallback mPayCallback;
	private String mLoginType;
	
	protected WechatPayManager(){
		
	}
	
	/**
	 * The instance is created lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized WechatPayManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new WechatPayManager();
		return INSTANCE;
	}
	
	public String getLoginType() {
		return mLoginType;
	}

	public WXPayCallback getPayCallback() {
		return mPayCallback;
	}

	public IEASdkAPICallback.ISdkPayCallback getSdkPayCallback() {
		return mSdkPayCallback;
	}

	public void pay(Context context, String playerId, String productId,
			String productTitle, double productPrice, String gameOrderId,
			String gameServerId, String gameRoleId, String loginType,
			IEASdkAPICallback.ISdkPayCallback callback) {
		mSdkPayCallback = callback;
		mLoginType = loginType;
		Intent intent = new Intent(context, WeChatPayActivity.class);
		intent.putExtra("player_id", playerId);
		intent.putExtra("product_id", productId);
		intent.putExtra("product_title", productTitle);
		intent.putExtra("product_price", productPrice);
		intent.putExtra("game_order_id", gameOrderId);
		intent.putExtra("game_server_id", gameServerId);
		intent.putExtra("game_role_id", gameRoleId);
		context.startActivity(intent);
	}
	
	/**
	 * Clears only the game callback and leaves the login type and the WXPayCallback unchanged.
	 */
	public synchronized void release() {
		mSdkPayCallback = null;
	}
	
	/**
	 * Holds one callback at a time: a new one replaces the old, and null detaches it.
	 */
	public void setPayCallback(WXPayCallback payCallback) {
		mPayCallback = payCallback;
	}

	public interface WXPayCallback {
		public void wxPayResult(int resultCode);
	}
	
	
}
