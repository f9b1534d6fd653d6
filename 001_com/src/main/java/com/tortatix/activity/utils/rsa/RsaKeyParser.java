/*
 * Turns Base64 X.509-encoded public key text into an RSAPublicKey for RsaEncryptor. Algorithm and
 * key-format errors are wrapped in a plain Exception with a message.
 */
package com.tortatix.activity.utils.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaKeyParser {

	/**
	 * 解析Base64编码的公钥密钥
	 */
	public static RSAPublicKey parsePublicKey(String key)throws Exception{
		try {
			// Base64.decode throws IllegalArgumentException on malformed input. That exception is
			// not caught here, so it reaches the caller unwrapped.
			byte[] buffer = Base64.decode(key, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法", e);
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法", e);
		}
	}
}
