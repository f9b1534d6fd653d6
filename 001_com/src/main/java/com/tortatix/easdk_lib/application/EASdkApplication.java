package com.tortatix.easdk_lib.application;

import android.app.Application;

/** The app's Application: starts the account SDK once, as EastAsiaThirdSDK asks. */
public class EASdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, once per process.
        EastAsiaThirdSDK.init(this);
    }
}
