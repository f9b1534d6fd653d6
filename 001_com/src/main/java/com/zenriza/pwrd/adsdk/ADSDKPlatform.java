/*
 * Fetches ad settings for the game from a server and, when they arrive, sends an Adbert tracking
 * event. initAD runs the request on a new thread using the game id from the string resource
 * "game_app_id". Only a reply with code 0 is posted to the Handler as what=1. The Handler then
 * runs the tracking call on the Activity's UI thread, so the context passed in must be an
 * Activity. Every failure on this path is swallowed silently.
 */
package com.zenriza.pwrd.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.adbert.AdbertTrace;
import com.zenriza.pwrd.adsdk.bean.ADResponse;
import com.zenriza.pwrd.adsdk.util.ADHttpNetwork;
import com.zenriza.pwrd.adsdk.util.ResourceUtil;

public class ADSDKPlatform {
	/**
	 * 初始化广告相关
	 */
	public static void initAD(final Context context){
		// A Handler built with no Looper argument binds to the Looper of the thread calling
		// initAD, so that thread must have one, as the main thread does.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				final ADResponse resp=(ADResponse) msg.obj;
				switch (msg.what) {
				case 1://adbert的广告追踪
					try{
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null or empty apply id skips tracking; the game id is passed
								// on unchecked.
								if(resp.getADBERT_APPLY_ID()!=null&&!resp.getADBERT_APPLY_ID().equals("")){
									AdbertTrace.send(context,resp.getADBERT_GAME_ID(), resp.getADBERT_APPLY_ID());
								}
							}
						});
					}catch (Exception e) {
					}
					break;
					
				}
			}
		};
		new Thread(){
			public void run() {
				super.run();
				ADHttpNetwork adHttpNetwork=new ADHttpNetwork(context);
				ADResponse resultObject;
				try {
					String gameId = context.getString(ResourceUtil.getStringId(context, "game_app_id")); 
					resultObject = adHttpNetwork.getADConfig(gameId);
					// A null result from getADConfig throws NullPointerException here, which the
					// catch swallows, so no message is sent.
					if(resultObject.getCode()==0){
						Message message=handler.obtainMessage();
						message.what=1;
						message.obj=resultObject;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
				}
			};
		}.start();
		
	}
	
	/**
	 * Reads the integer meta-data ZENRIZA_PWRD_GAME_ID; any failure, including missing meta-data,
	 * yields "0".
	 */
	public static String getGameId(Context context) {
		try {
			ApplicationInfo info = null;
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			int gameId = info.metaData.getInt("ZENRIZA_PWRD_GAME_ID");
			// For example, an integer meta-data value of 1234 is returned as "1234".
			return gameId+"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "0";
	}
}
