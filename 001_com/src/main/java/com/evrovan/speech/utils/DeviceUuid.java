/*
 * Returns a per-install device id, resolved once per process and then kept in a static cache.
 * getUuid tries the value saved in private shared preferences, then the platform Android ID, then
 * a random id built by md5 from the current time and a three-digit number. Whichever source wins
 * is written back to preferences, so later process starts find it at the first step. The method is
 * synchronized on the class, so concurrent first calls run the lookup chain one at a time.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Description:UUID<br>
 */
public class DeviceUuid {
    /**
     * Null means not yet resolved; only getUuid assigns it, under the class lock.
     */
    private static String uuidCache = null;

    /**
     * 随机生成ID
     *
     * @return
     */
    private static String generateRandomId() {
        String value = "";
        //先从时间戳+随机数字
        value += System.currentTimeMillis();
        Random random = new Random();
        // nextInt(899) returns 0..898, so the suffix ranges from 100 to 998 and always adds
        // exactly three digits.
        int posfix = 100 + random.nextInt(899);
        value += posfix;
        value = md5(value);
        // md5 yields 32 hex chars, so only the first 16 are kept; when md5 returns the empty
        // string nothing is cut.
        if (value.length() > 16) {
            value = value.substring(0, 16);
        }
        return value;
    }

    public static synchronized String getUuid(Context context) {
        if (null == context) {
            throw new NullPointerException("empty context getting uuid");
        }

        LogUtil.log("uuid from cache:" + uuidCache);

        // Only the first call in a process walks the chain; later calls return the cached value
        // without touching preferences.
        if (null == uuidCache) {
            SharedPreferences setting = context.getSharedPreferences("SOGOU_SPEECH_UNIQUE_ID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();

            uuidCache = setting.getString("SOGOU_SPEECH_UNIQUE_ID", null);
            LogUtil.log("uuid from sp:" + uuidCache);

            // TextUtils.isEmpty treats both null and "" as missing, so an empty stored value falls
            // through to the Android ID.
            if (!TextUtils.isEmpty(uuidCache)) {
                editor.putString(
                        "SOGOU_SPEECH_UNIQUE_ID", uuidCache
                ).commit();

                return uuidCache;
            }

            // getAndroidId swallows any exception and returns null, which sends control on to the
            // random id.
            uuidCache = getAndroidId(context);
            LogUtil.log("uuid android id:" + uuidCache);
            if (!TextUtils.isEmpty(uuidCache)) {
                editor.putString(
                        "SOGOU_SPEECH_UNIQUE_ID", uuidCache
                ).commit();

                return uuidCache;
            }

            uuidCache = generateRandomId();
            LogUtil.log("uuid random one:" + uuidCache);
            // Persisting the random id lets the next process start pick it up at the preference
            // step instead of generating a new one.
            editor.putString(
                    "SOGOU_SPEECH_UNIQUE_ID", uuidCache
            ).commit();

            return uuidCache;
        }

        return uuidCache;
    }

    /**
     * 字符串加密为MD5
     *
     * @param str
     * @return
     */
    private final static String md5(final String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuilder buf = new StringBuilder();
            for (int offset = 0; offset < b.length; offset++) {
                // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints
                // "ff"; the padding loop turns 0x0a into "0a", so every byte gives two chars.
                i = ((int) b[offset]) & 0xFF;
                String hex = Integer.toHexString(i);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buf.append(hex);
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    private static String getAndroidId(Context context) {
        String androidId=null;
        if (context!=null){
            try{
                androidId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }catch (Exception e){

            }
        }
        return  androidId;
    }
}
