/*
 * Builds the Google login only when it can work. A google_web_client_id string resource whose
 * lookup throws, or an absent Google Sign-In class, yields ILogin.DEFAULT instead. create forwards
 * to createLogin and returns Object because LoginFactory is implemented raw.
 */
package com.tortatix.oversea.login.google;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.api.ILogin;
import com.tortatix.oversea.login.api.LoginFactory;

/**
 * GoogleFactory
 *
 */

public class GoogleFactory implements LoginFactory {

    public ILogin createLogin(Context context) {
        try {
            ResourceHelper.getStringByName(context, "google_web_client_id");
        } catch (Exception e) {
            Logger.error("-GoogleFactory-google_web_client_id not exist : " + e.getMessage());
            return ILogin.DEFAULT;
        }

        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
        } catch (ClassNotFoundException e) {
            Logger.error("-GoogleFactory-dependence not exist : " + e.getMessage());
            return ILogin.DEFAULT;
        } catch (Exception e) {
            // Any other failure here is only logged, and GoogleLoginImpl is still created.
            Logger.error("-GoogleFactory-" + e.getMessage());
        }
        return new GoogleLoginImpl();
    }

    @Override
    public Object create(Context context) {
        return createLogin(context);
    }
}
