/*
 * Each channel code is a distinct prime. The set of enabled channels is stored as the product of
 * those primes in one static mask that is shared by the whole process and only ever grows.
 * buildEventName prefixes an event name per channel, for example "Login" with FACEBOOK becomes
 * "fb_Login".
 */
package com.tortatix.ad_statistics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdConstant {

    public static final int FIREBASE = 5;     //firebase
    public static final int FACEBOOK = 3;     //facebook
    public static final int APPSFLYER = 7;    //appsfly
    public static final int ADJUST = 13;       //adjust

    static final String FIREBASE_PRE = "ge_";
    static final String FACEBOOK_PRE = "fb_";
    static final String APPSFLYER_PRE = "af_";
    static final String ASJUST_PRE = "aj_";

    /**
     * Any type other than the four channel codes falls through the switch and returns null.
     */
    public static String buildEventName(String evenetName, @ADType int type) {
        switch (type) {
            case FIREBASE:
                return FIREBASE_PRE + evenetName;
            case FACEBOOK:
                return FACEBOOK_PRE + evenetName;
            case APPSFLYER:
                return APPSFLYER_PRE + evenetName;
            case ADJUST:
                return ASJUST_PRE + evenetName;
        }
        return null;
    }

    /**
     * 1 means no channel is enabled. Enabling FIREBASE and then FACEBOOK gives 5*3 = 15. The
     * largest possible value is 5*3*7*13 = 1365, far from int overflow.
     */
    private static int enabledMask = 1;

    /**
     * 启动哪个ad 类型
     *
     * @param type 类型，目前的值为FACEBOOK,FIREBASE,APPSFLYER,ADJUST 或者他们的组合
     */
    public static void enable(@ADType int type) {
        // The guard keeps each prime in the product only once, so repeated enables leave the mask
        // unchanged.
        if (isEnabled(type)) return;
        enabledMask = enabledMask * type;
    }

    /**
     * 当前的类型是否启用
     *
     * @param type 类型
     */
    public static boolean isEnabled(@ADType int type) {
        // Divisibility tests membership. With mask 15, 15 % 3 == 0 is true, while 15 % 7 is not. A
        // combined type such as 15 is true only if both channels are enabled. Type 0 throws
        // ArithmeticException.
        return enabledMask % type == 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ADType {
    }
}
