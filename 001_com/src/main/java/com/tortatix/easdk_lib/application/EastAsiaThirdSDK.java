/*
 * Starts the SDK when the application launches. It sets the shared app context, the log tag and a
 * crash-log key carrying the SDK version. It then starts AppsFlyer with the dev key from the app's
 * config and stores AppsFlyer's user id. Finally it builds an ad-event tracker that always sends
 * to Firebase and Adjust, adds Facebook and AppsFlyer only when their keys are non-empty, and
 * installs the tracker in AdTrackerHub.
 */
package com.tortatix.easdk_lib.application;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tortatix.ad_statistics.AdEventTracker;
import com.tortatix.ad_statistics.AdTrackerHub;
import com.tortatix.easdk_base.app.AppContext;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.crash.CrashLogger;
import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.util.Map;

public class EastAsiaThirdSDK implements Proguard {
    public static void init(Application application) {
        AppContext.init(application);

        Logger.setTag("EastAsiaSdk");
        // Crash reports carry the SDK version under this key.
        CrashLogger.setCustomKey("EastAsiaSDK_Version", "6.5.7");

        Log.e("easdk","EastAsiaThirdSDK start init---");
        // The dev key is read once and used both to start AppsFlyer and to enable the tracker's
        // AppsFlyer channel.
        final String devKey = XmlConfig.getAfDevKey(application);
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // AppsFlyer is initialised with the dev key before it is started; the user id is read only
        // after both steps.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application);
        // AppsFlyer's id for the request header's af_id
        SpCache.saveAfId(application, AppsFlyerLib.getInstance().getAppsFlyerUID(application));
        Logger.log("EastAsiaThirdSDK appsfler ad init success");

        // The SDK's ad events go to each channel whose key the app's resources give.
        AdEventTracker.AdTrackerBuilder tracker = new AdEventTracker.AdTrackerBuilder(application).withFirebase();
        String facebookAppId = XmlConfig.getFacebookAppId(application);
        if (!TextUtils.isEmpty(facebookAppId)) {
            tracker.withFacebook(facebookAppId);
        }
        // An empty dev key leaves the AppsFlyer channel out of the tracker.
        if (!TextUtils.isEmpty(devKey)) {
            tracker.withAppsFlyer(devKey);
        }
        // Adjust is added without an empty check, with its token read by the resource name
        // adjust_token.
        tracker.withAdjust(ResourceHelper.getString(application, "adjust_token"));
        // build() creates the tracker with the chosen channels, and the hub holds it for later ad
        // events.
        AdTrackerHub.getInstance().setTracker(tracker.build());

        Log.e("easdk","EastAsiaThirdSDK end init---");
    }
}
