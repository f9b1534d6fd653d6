/*
 * Signs request parameters. sign concatenates the values in key-sorted order, appends the given
 * key string, and md5 hashes the result as lowercase hex.
 */
package com.tortatix.activity.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignUtils {

	/**
	 * Each byte becomes two hex digits, with a leading zero for values below 16, so the output is
	 * always 32 characters; for example, byte 0x0a gives "0a".
	 */
	public static String md5(String s) {
		byte[] digest;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digest = digester.digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException impossible) {
			throw new RuntimeException("Huh, MD5 should be supported?", impossible);
		} catch (UnsupportedEncodingException impossible) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", impossible);
		}

		StringBuilder sb = new StringBuilder(2 * digest.length);
		for (byte b : digest) {
			int bi = b & 0xff;
			if (bi < 16) {
				sb.append('0');
			}
			String hex = Integer.toHexString(bi);
			sb.append(hex);
		}

		return sb.toString();
	}


	/**
	 * Only the values enter the string, not the keys; sorting by key just fixes their order. For
	 * example, {b:"2", a:"1"} with key "k" hashes "12k". A missing value appends "null".
	 */
	public static String sign(Map<String,String> params,String signKey){
		String[] keys = new String[params.size()];
		params.keySet().toArray(keys);
		LogUtils.v("before sort: " + Arrays.toString(keys));
		Arrays.sort(keys);
		LogUtils.v("after sort: " + Arrays.toString(keys));

		StringBuilder sb=new StringBuilder();
		for(int i=0;i<keys.length;i++){
			String key = keys[i];
			String value = params.get(key);
			sb.append(value);
		}
		sb.append(signKey);
		String ourKey = sb.toString();

		String sign = md5(ourKey);
		LogUtils.v("sign = " + sign);
		return sign;
	}

}
