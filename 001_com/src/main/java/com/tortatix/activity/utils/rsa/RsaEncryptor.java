/*
 * Encrypts a UTF-8 string with an RSA public key using PKCS#1 v1.5 padding. Input is split into
 * blocks so that long text fits, and the joined ciphertext is returned as Base64.
 */
package com.tortatix.activity.utils.rsa;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RsaEncryptor {
	public static String encryptRsa(String source,String publicKeyStr)throws Exception{
		RSAPublicKey publicKey = RsaKeyParser.parsePublicKey(publicKeyStr);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		//每段最大117个字节
		byte[] output = doFinalInBlocks(cipher, source.getBytes("UTF-8"), 117);
		// Base64.DEFAULT inserts line breaks into the output.
		return Base64.encodeToString(output,Base64.DEFAULT);
	}


	/**
	 * 以一定块的大小进行密钥运算。
	 */
	private static byte[] doFinalInBlocks(Cipher cipher, byte[] input, int size) throws IOException, BadPaddingException, IllegalBlockSizeException {
		if (input.length <= size) {
			return cipher.doFinal(input);
		}
		// Each doFinal call encrypts one block and resets the cipher for the next, so the output
		// is a chain of independent ciphertext blocks. For example, 250 input bytes become blocks
		// of 117, 117 and 16.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int done = 0;
		while (done < input.length) {
			int blockSize = done + size < input.length ? size : (input.length - done);
			byte[] output = cipher.doFinal(input, done, blockSize);
			bos.write(output);
			done += blockSize;
		}
		return bos.toByteArray();
	}
}
