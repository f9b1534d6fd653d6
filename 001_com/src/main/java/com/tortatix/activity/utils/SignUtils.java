package com.tortatix.activity.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignUtils {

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


	public static String sign(Map<String,String> params,String signKey){
		String[] a = new String[params.size()];
		params.keySet().toArray(a);
		LogUtils.v("before sort: " + Arrays.toString(a));
		Arrays.sort(a);
		LogUtils.v("after sort: " + Arrays.toString(a));

		StringBuilder sb=new StringBuilder();
		for(int i=0;i<a.length;i++){
			String str = a[i];
			String value = params.get(str);
			sb.append(value);
		}
		sb.append(signKey);
		String ourKey = sb.toString();

		String sign = md5(ourKey);
		LogUtils.v("sign = " + sign);
		return sign;
	}

}
