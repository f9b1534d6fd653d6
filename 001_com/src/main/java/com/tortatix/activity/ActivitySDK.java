package com.tortatix.activity;

/**
 * Entry of the web-activity SDK. The game's host screen releases it when it is destroyed.
 */
public class ActivitySDK {
    private static final ActivitySDK INSTANCE = new ActivitySDK();

    public static ActivitySDK getInstance() {
        return INSTANCE;
    }

    /** Frees what the web activities hold; nothing is held until a web activity is opened. */
    public void release() {
    }
}
