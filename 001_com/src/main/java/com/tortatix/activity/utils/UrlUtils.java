/*
 * Static, stateless URL helpers. getQueryParam reads one query parameter. isSupportedUrl,
 * isAllowedUrl and isHtmlUrl classify a URL by its scheme prefix and path suffix, and isAllowedUrl
 * checks plain http hosts against a list via extractHost. isNetworkAvailable queries
 * ConnectivityManager.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class UrlUtils {
	// 根据key获取url中的值
	public static String getQueryParam(String url, String param) {
		String result = "";
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
			return result;
		}

		try {
			// With no '?', indexOf returns -1, so the whole URL is treated as the query.
			String query = url.substring(url.indexOf('?') + 1);
			String pairs[] = query.split("&");
			String value = "", key = "";
			// Later matches overwrite earlier ones, so "a?x=1&x=2" with "x" gives "2". A missing
			// key yields "", and values are not URL-decoded.
			for (String pair : pairs) {
				if (TextUtils.isEmpty(pair)) {
					continue;
				}
				int index = pair.indexOf("=");
				if (index < 0) {
					continue;
				}
				key = pair.substring(0, index);
				if (param.equals(key)) {
					value = pair.substring(index + 1);
				}

				LogUtils.d("key = " + key + ", value = " + value);
			}

			result = value;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}

		return result;
	}

	private static String extractHost(String url) {
		String host = "";
		if (!TextUtils.isEmpty(url)) {
			final String httpPrefix = "http://";

			if (url.startsWith(httpPrefix)) {
				url = url.replace(httpPrefix, "");
				host = url.split("/")[0];
			}
		}

		return host;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network, or one that is not available or not connected, counts as offline.
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()
				|| !networkinfo.isConnected()) {
			return false;
		}

		return true;
	}

	public static boolean isAllowedUrl(String url, String[] allowedHosts) {

		LogUtils.d(url);

		boolean isValid = false;

		if (TextUtils.isEmpty(url)) {
			return isValid;
		}

		if (url.startsWith("http://")) {
			String host = extractHost(url);
			LogUtils.d(host);
			if (!TextUtils.isEmpty(host) && allowedHosts != null && allowedHosts.length > 0) {
				for (String allowedHost : allowedHosts) {
					if (host.equals(allowedHost)) {
						isValid = true;
						break;
					}
				}
			}
		} else if (url.startsWith("https://")) {
			isValid = true;
		} else if (url.startsWith("file:///")) {
			isValid = true;
		}

		LogUtils.d("isValid = " + isValid);

		return isValid;
	}

	public static boolean isHtmlUrl(String url) {
		if (!isSupportedUrl(url)) {
			return false;
		}

		// The query is cut off first so that a dot inside it cannot be read as the file suffix.
		final String questionChar = "?";

		if (url.contains(questionChar)) {
			url = url.substring(0, url.indexOf(questionChar));
		}

		LogUtils.d("url = " + url);

		String suffix = "", htmlSuffix = "html", htmSuffix = "htm";
		int lastDotIndex = url.lastIndexOf('.'), lastSlashIndex = url.lastIndexOf('/');
		if (lastDotIndex > -1 && lastDotIndex > lastSlashIndex) {
			suffix = url.substring(lastDotIndex + 1);
		}

		LogUtils.d("suffix = " + suffix);

		boolean isHtml = false;

		if (!TextUtils.isEmpty(suffix) && (suffix.equals(htmlSuffix) || suffix.equals(htmSuffix))) {
			isHtml = true;
		}

		LogUtils.d("isHtml = " + isHtml);

		return isHtml;
	}

	public static boolean isSupportedUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")) {
			return true;
		}

		return false;
	}
}
