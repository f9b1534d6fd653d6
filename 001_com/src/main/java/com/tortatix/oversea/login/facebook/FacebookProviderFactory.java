/*
 * Creates the Facebook login provider, falling back to ILogin.DEFAULT when the Facebook login
 * classes are absent at runtime.
 */
package com.tortatix.oversea.login.facebook;

import android.content.Context;

import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.api.ILogin;
import com.tortatix.oversea.login.api.LoginFactory;

public class FacebookProviderFactory implements LoginFactory {

    public ILogin createFacebookLogin(Context context){
        try {
            // Probes for the SDK by class name; other exceptions are only printed, and creation
            // proceeds.
            Class.forName("com.facebook.login.LoginManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.error("-FBFactory-dependence not exist : " + e.getMessage());
            return ILogin.DEFAULT;
        } catch (Exception e){
            e.printStackTrace();
        }

        return new FacebookLoginImpl();
    }

    /**
     * Returns an ILogin typed as Object.
     */
    @Override
    public Object create(Context context) {

        return createFacebookLogin(context);
    }
}
