/*
 * Calls ApiService directly and records each outcome through a DataObserver subclass, Recorder. It
 * checks that a good answer comes back as code 0 through onSuccess, that a server error code comes
 * through onError unchanged, and that an offline device reaches onError with -1. The first test
 * runs a local SdkServer on port 18090 for its calls, while the offline test starts none.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tortatix.easdk_base.net.observer.DataObserver;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.net.ApiService;

import easdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests reach the server with the SDK header, through DataObserver: a code 0 answer to
 * onSuccess, a server error code and an offline device to onError.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAccessTest {
    /** Records the outcome of one call. */
    static class Recorder<T> extends DataObserver<T> {
        /**
         * volatile so the test thread, polling code through Await.until, sees writes made on
         * whichever thread delivers the result; code stays null until an outcome arrives.
         */
        volatile T value;
        volatile Integer code;
        volatile String message;

        @Override
        protected void onSuccess(T t) {
            value = t;
            // 0 marks success here, so code can be polled for either outcome.
            code = 0;
        }

        @Override
        protected void onError(int c, String msg) {
            code = c;
            message = msg;
        }

        @Override
        protected String getTag() {
            return "ServerAccessTest";
        }
    }

    @Test
    public void answersAndServerErrorsComeThroughDataObserver() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // try-with-resources closes the server after both calls, freeing the port.
        try (SdkServer ignored = new SdkServer(18090)) {
            Recorder<SdkConfigBean> config = new Recorder<>();
            ApiService.getSdkConfig(activity).subscribe(config);
            Await.until(() -> config.code != null);
            assertEquals(Integer.valueOf(0), config.code);

            Recorder<Object> wrongCode = new Recorder<>();
            ApiService.findGuestAccount(activity, "1", "000000").subscribe(wrongCode);
            Await.until(() -> wrongCode.code != null);
            // The server's error code for these entries arrives through onError as it is.
            assertEquals(Integer.valueOf(1001), wrongCode.code);
        }
    }

    @Test
    public void offlineDeviceGivesTheErrorPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call never reaches a server, and none is started in this
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder<Object> offline = new Recorder<>();
        ApiService.findGuestAccount(activity, "1", "2").subscribe(offline);
        Await.until(() -> offline.code != null);
        // The offline path reports -1 with the message "networkDisconnected".
        assertEquals(Integer.valueOf(-1), offline.code);
        assertEquals("networkDisconnected", offline.message);
    }
}
