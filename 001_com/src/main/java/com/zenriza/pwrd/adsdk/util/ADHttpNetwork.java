/*
 * Reads the ad-service base URL from the string resource "ad_url" and posts form-encoded
 * parameters to that URL plus "static". The JSON reply becomes an ADResponse through Gson.
 * getADConfig builds the gameId and ostype parameters and delegates to getDataFromServer. That
 * method returns the parsed object for an HTTP 200 reply, and null for any other status or any
 * exception. Requests block the calling thread; initAD calls getADConfig from a worker thread.
 */
package com.zenriza.pwrd.adsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.StrictMode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenriza.pwrd.adsdk.bean.ADResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ADHttpNetwork {
	private Context mContext;
	private boolean alertFlage = true;

	private String md5key = "MD5_KEY_PLACEHOLDER";
	private String URL = "http://api.host.example/";
	private String OSTYPE = "android";
	private String AU_URL;

	private HttpsHelper httpsHelper;

	public ADHttpNetwork(Context context) {
		mContext = context;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			// If the name is not found, getStringId gives 0 and getString throws, so URL keeps its
			// field value. A non-cancelable alert is then shown, which needs mContext to be an
			// Activity.
			URL=context.getString(ResourceUtil.getStringId(mContext, "ad_url"));
		} catch (Exception e) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setCancelable(false);
					builder.setTitle("提醒");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.setMessage("请配置广告sdk的url");
					builder.show();
				}
			});
		}
	}
	/**
	 * 获取广告配置
	 */
	public ADResponse getADConfig(String gameID) throws Exception {
		Map<String, String> request = new HashMap<String, String>();
		request.put("gameId", gameID);
		request.put("ostype", OSTYPE);
		return getDataFromServer(URL+"static", request,false);
	}

	/**
	 * 通过这个方法统一从服务器获取数据 请求失败时返回null
	 */
	private ADResponse getDataFromServer(String url, Map<String, String> request, boolean repeatRequest){
		try{
			Set<Map.Entry<String, String>> entrys = request.entrySet();// 将请求参数拼成String
			int i = 0;
			StringBuffer sb = new StringBuffer();
			// The counter keeps "&" off the first pair. For example, {gameId=12, ostype=android}
			// gives "gameId=12&ostype=android", in HashMap iteration order. A null value is sent
			// as the text "null". Values are UTF-8 percent-encoded; keys are appended as they are.
			for (Map.Entry<String, String> entry : entrys) {
				if (i != 0)
					sb.append("&");
				String key = entry.getKey();
				String value = entry.getValue() == null ? "null" : entry.getValue();
				sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
				i++;
			}
			LogUtil.debugLog("params=>" + request);
			byte[] requestData = sb.toString().getBytes();
			URL mUrl = new URL(url);
			LogUtil.debugLog(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			// A connect timeout throws into the catch, which returns null.
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					String.format("%s (Android %s; %s Build/%s)", "ritaisdk", android.os.Build.VERSION.RELEASE,
							android.os.Build.MANUFACTURER, android.os.Build.ID));
			conn.connect();
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(requestData);
			out.flush();
			out.close();
			LogUtil.debugLog("Post 状态：" + conn.getResponseCode());
			// Any status other than 200 skips the body and falls through to the final return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				String line = "";
				String result = "";
				// readLine strips line breaks, so lines are joined directly; JSON still parses
				// because newlines are only whitespace.
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				reader.close();
				conn.disconnect();
				LogUtil.debugLog("Post请求方式成功，返回数据如下："+result);
				ADResponse rspObject=parseResponse(result);
				
				// Every branch returns rspObject, so any parsed body is returned whatever its
				// code, and callers judge the code themselves. An empty body makes Gson return
				// null, and getCode then throws into the catch, giving null.
				if (rspObject.getCode()!=0) {
					return rspObject;
				} else if ((rspObject.getCode()==100 && repeatRequest)) {
					return rspObject;
				}else if (rspObject.getCode()==0) {
					return rspObject;
				} else if (rspObject.getCode()==3100) {
					
				}
				return rspObject;
			}
		}catch(Exception e){
			LogUtil.debugLog((alertFlage)+"Post方式请求失败="+e);
			return null;
		}
		return null;
	}
	
	/**
	 * Looper.prepare throws if this thread already has a Looper, and Looper.loop blocks until that
	 * Looper quits. So this method must run on a plain worker thread. For code 1000 it stores a
	 * re-login flag and the server message in the "ZenriZaPwrdSdk" preferences.
	 */
	private void netWorkError(int code,String message){
		Looper.prepare();
		if (code==1000) {//已经在其他设备上登陆过
			int mode = Context.MODE_MULTI_PROCESS;
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
				mode = Context.MODE_PRIVATE;
			}
			SharedPreferences sp = mContext.getSharedPreferences("ZenriZaPwrdSdk",mode);
			LogUtil.debugLog("已经在其他设备上登陆过了");
			SharedPreferences.Editor sed = sp.edit();
			sed.putString("loginAgain", "yes");//在不在处于再次登陆的状态
			sed.putString("loginAgainMessage", message);//在其他地方登陆的消息
			// commit writes synchronously, so the flags are on disk before the loop starts.
			sed.commit();
		}
		Looper.loop();//开启消息循环
	}

	/**
	 * 将服务器返回的json串 转化为ADResponse
	 */
	@SuppressWarnings("unchecked")
	private ADResponse parseResponse(String json) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.fromJson(json, ADResponse.class);
	}

	/**
	 * 判断当前手机语言
	 */
	private String getLanguage(Context context) {
		// Returns the language code alone, for example "zh" for a Chinese locale, without the
		// region.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

}
