/*
 * Encrypts chosen request parameters in place. Each name in the comma-separated whiteList whose
 * value is non-empty is replaced with RsaEncryptor output under the embedded Base64 public key.
 */
package com.tortatix.activity.utils.rsa;

import android.text.TextUtils;

import com.tortatix.activity.utils.LogUtils;

import java.util.HashMap;

public class FieldEncryptor {

	public static void encryptFields(HashMap<String,String> sendParams,String whiteList){
		String[] needEncrptyFields = whiteList.split(",");
		if(needEncrptyFields.length <= 0) {
			return;
		}

		LogUtils.i("size = " + sendParams.size());

		for(String fieldName : needEncrptyFields) {
			String orgFieldValue = sendParams.get(fieldName);
			if(TextUtils.isEmpty(orgFieldValue)) {
				continue;
			}

			try {
				String encryptedResult = RsaEncryptor.encryptRsa(orgFieldValue,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCczvytzE57wosoVAj/QaIqnjz9T73FgOpdq6Vst24ZTgV3nEx9+JiEa7mYufHx6XrSqMOcDrFt3IiQMpzddxEuaPA1HO0M4nsTVhFnu+Q+57gKhysW1eIL4oHMFiW+8QzYAm8m5GqZ3ukX54KkGunYBQEoXZAoF96ljO1dzCTAWwIDAQAB");
				// Only '+' is changed to '-'. Other Base64 characters remain, including the line
				// breaks that Base64.DEFAULT inserts.
				if(encryptedResult.contains("+")){
					encryptedResult = encryptedResult.replaceAll("\\+", "-");
				}
				sendParams.put(fieldName,encryptedResult);
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}
		}
	}
}
