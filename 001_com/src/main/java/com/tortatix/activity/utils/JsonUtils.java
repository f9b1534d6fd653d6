/*
 * Builds and inspects JSON strings with org.json. It wraps a type plus a data payload into a
 * {"type","data"} envelope, checks whether text is a JSON object, flattens objects into string
 * maps, and rewrites a string-valued "result" field into a nested object. Each method builds or
 * parses a fresh JSONObject per call, and the methods share no state. Parse failures are caught
 * and logged rather than thrown, so callers get a fallback value instead of an exception.
 */
package com.tortatix.activity.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	@Deprecated
	public static String toJson(String type, String data) {
		LogUtils.d("activitysdk_log", "toJson type,data info=" + new StringBuffer().append("{\"type\":\"").append(type)
				.append("\",").append(" \"data\":\"").append(data).append("\"}").toString());
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			if (!TextUtils.isEmpty(data)) {
				object.putOpt("data", new JSONObject(data));
			} else {
				object.putOpt("data", new JSONObject());
				LogUtils.d("activitysdk_log", "toJson mapToJsonString map is empty.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}
		String jsonString = object.toString();
		LogUtils.d("activitysdk_log", "toJson type,data =" + jsonString);
		return jsonString;
	}

	/**
	 * Works like toJson, but JSONObject's map constructor converts the map, so the data itself
	 * cannot cause a parse error. A null or empty map still yields "data":{}; for example, type
	 * "a" with no map gives {"type":"a","data":{}}.
	 */
	public static String toJsonWithMap(String type, HashMap<String, Object> map) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			if (map!=null && map.size()>0) {
				object.putOpt("data", new JSONObject(map));
			} else {
				object.putOpt("data", new JSONObject());
				LogUtils.d("activitysdk_log", "toJson mapToJsonString map is empty.");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}
		String jsonString = object.toString();
		LogUtils.d("activitysdk_log", "toJson mapToJsonString=" + jsonString);
		return jsonString;
	}

	/**
	 * Returns null rather than "{}" for a null or empty map, so callers must check for null.
	 */
	public static String mapToJsonString(HashMap<String, Object> map) {
		if (map != null && map.size() > 0) {
			JSONObject object = new JSONObject(map);
			LogUtils.d("mapToJsonString object=" + object.toString());
			return object.toString();
		} else {
			return null;
		}
	}

	/**
	 * Keys matched here are dropped by jsonToFilteredMap; every other key passes through.
	 */
	private static boolean isImageParam(String key) {
		return "img".equals(key) || "imgKey".equals(key) || "clipWidth".equals(key) || "clipHeight".equals(key)
				|| "maxSize".equals(key);
	}

	/**
	 * Empty or null text returns false without parsing. Otherwise the result is true only if the
	 * text parses as a JSON object, so an array such as "[1]" gives false.
	 */
	public static boolean isJsonValid(String message) {
		LogUtils.d("activitysdk_log", "isJsonValid json=" + message);
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		boolean valid = true;
		try {
			new JSONObject(message);
		} catch (JSONException e) {
			valid = false;
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}
		return valid;
	}

	/**
	 * Text without a "result" key is valid whenever it parses as an object. When "result" is
	 * present, getJSONObject throws if the value is not an object, such as a string, and the
	 * method returns false.
	 */
	public static boolean isResultValid(String message) {
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		boolean valid = true;
		try {
			JSONObject json = new JSONObject(message);
			if (json.has("result")) {
				if (json.getJSONObject("result") == null) {
					valid = false;
				}
			}
		} catch (JSONException e) {
			valid = false;
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}
		return valid;
	}

	/**
	 * Each value is read with getString, which turns numbers, booleans and nested objects into
	 * their text form. If parsing fails, the returned map is empty.
	 */
	public static HashMap<String, String> jsonToStringMap(String json) {
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			if (jsonObj != JSONObject.NULL) {
				Iterator<String> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = jsonObj.getString(key);
					result.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Converts values the same way as jsonToStringMap but skips the keys listed in isImageParam;
	 * for example, {"img":"x","id":"7"} gives {id=7}.
	 */
	public static HashMap<String, String> jsonToFilteredMap(String json) {
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			if (jsonObj != JSONObject.NULL) {
				Iterator<String> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = jsonObj.getString(key);
					if (!isImageParam(key)) {
						result.put(key, value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A "result" string holding object text is replaced by the parsed object, so
	 * {"result":"{\"a\":1}"} becomes {"result":{"a":1}}. An empty "result" becomes {}. On any
	 * failure, including non-object text in "result", the input string is returned unchanged.
	 */
	public static String normalizeResult(String json) {
		try {
			JSONObject msg = new JSONObject(json);
			if (msg.has("result")) {
				String result = msg.getString("result");
				if(!TextUtils.isEmpty(result)){
					JSONObject resultJson = new JSONObject(msg.getString("result"));
					msg.remove("result");
					msg.putOpt("result", resultJson);
				}else{
					msg.remove("result");
					msg.put("result",new JSONObject());
				}
			}
			// Reached only when every step above succeeded; otherwise the catch blocks leave the
			// original argument in place.
			json = msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}catch (Exception e){
			e.printStackTrace();
			LogUtils.e("activitysdk_log", e.getMessage());
		}
		return json;
	}

}
