package com.tortatix.easdk_lib;

/**
 * The game callbacks of easdk_base.IEASdkAPICallback under this package's name, plus ValueCallback.
 */
public interface IEASdkAPICallback extends com.tortatix.easdk_base.IEASdkAPICallback {
    /**
     * A one-method callback that hands a single value back to the caller.
     */
    interface ValueCallback<T> {
        void onReceiveValue(T value);
    }
}
