/*
 * Maps login types to factory classes and builds a new factory per request by reflection. The
 * static block registers Google and FB once. create instantiates the registered class. If that
 * fails for any reason, it logs the type and returns a factory whose create yields ILogin.DEFAULT.
 */
package com.tortatix.oversea.login.api;

import android.content.Context;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.LoginType;
import com.tortatix.oversea.login.facebook.FacebookProviderFactory;
import com.tortatix.oversea.login.google.GoogleFactory;

import java.util.HashMap;

/**
 * LoginRegistry
 *
 */

public class LoginRegistry {

    /**
     * Keyed by LoginType.value(); each value must be a LoginFactory class with a public
     * no-argument constructor.
     */
    private static HashMap<String, Class> factories = new HashMap<String, Class>(2);

    static {
        //add Google login
        factories.put(LoginType.Google.value(), GoogleFactory.class);

        //add facebook login
        factories.put(LoginType.FB.value(), FacebookProviderFactory.class);
    }

    @SuppressWarnings("unchecked")
    public static LoginFactory<ILogin> create(LoginType loginType) {
        try {
            // An unregistered type gives a null class, so this call throws NullPointerException,
            // which the last catch turns into the fallback below.
            return (LoginFactory<ILogin>) factories.get(loginType.value()).newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.error("-Factory-unknown loginType : " + loginType.value());

        //增加默认实现
        return new LoginFactory() {

            public ILogin createDefaultLogin(Context context) {
                return ILogin.DEFAULT;
            }

            @Override
            public Object create(Context context) {
                return createDefaultLogin(context);
            }
        };
    }



}
