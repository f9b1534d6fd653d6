/*
 * Sets up ApplicationHelper and AppsFlyer tracking in a single static init call that takes the
 * Application.
 */
package com.tortatix.easdk_base.application;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.common.Proguard;

import java.util.Map;

public class EastAsiaThirdSDK implements Proguard {

    public static void init(final Application application) {

        // ApplicationHelper is set up before any AppsFlyer work, so it holds the application even
        // if that work throws.
        ApplicationHelper.init(application);
        Log.e("easdk","EastAsiaThirdSDK start init---");
        // Every conversion callback is empty, so attribution results and failures are received and
        // discarded.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }
        };
        // The AppsFlyer dev key is read from the string resource named af_dev_key, and AppsFlyer
        // is initialized before startTracking is called.
        AppsFlyerLib.getInstance().init(ResourceHelper.getString(application,"af_dev_key")
                , conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
        Logger.log("EastAsiaThirdSDK appsfler ad init success");
        Log.e("easdk","EastAsiaThirdSDK end init---");
    }

}
