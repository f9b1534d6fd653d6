/*
 * Fetches the advertising ID on a background thread and hands it to every waiting listener on the
 * main thread. All callers share one static listener list and one in-flight fetch guarded by
 * isFetching. The first request starts the worker and a 2-second timeout message, and later
 * requests only join the list. Whichever main-thread message arrives first, the timeout with an
 * empty result or the fetched ID, calls notifyListeners, which calls and then clears every queued
 * listener.
 */
package com.wellevia.framework.base.ad.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.reflect.Reflect;
import com.wellevia.framework.base.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

class AdidHelper {
    private static final String TAG = "AdidHelper";
    private static List<OnGetAdidListener> listeners = new ArrayList<>(3);
    private static volatile boolean isFetching;
    private static Context appContext;

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage() message:" + msg);
            String resultMsg = "";

            // what 1 is the timeout and reports an empty string, and what 3 carries the fetched ID
            // in obj. If the timeout wins, the list is cleared, so the later result reaches only
            // listeners added after it.
            switch (msg.what) {
                case 1:
                    notifyListeners(resultMsg);
                    break;
                case 3:
                    resultMsg = String.valueOf(msg.obj);
                    notifyListeners(resultMsg);
                    break;
                default:
                    break;
            }
        }
    };

    public static String getAdid(Context context) {
        String adid = "";
        try {
            adid = AdvertisingIdFetcher.getInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adid;
    }

    public static synchronized void requestAdid(final Context context, final OnGetAdidListener listener) {
        appContext = context.getApplicationContext();
        Log.e(TAG, "getAdid() IN");

        // The listener is queued even while a fetch is running, so that fetch's result or timeout
        // serves it.
        listeners.add(listener);

        if (!isFetching) {
            isFetching = true;
            scheduleTimeout();
            Log.e(TAG, "called getAdid() isCalled:" + isFetching);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String adid = getAdid(context);
                    Log.e(TAG, "getAdid() adid:" + adid);

                    // The ADID is cached before the message is posted, so getDeviceUUID_v2 in
                    // notifyListeners can build the device ID from it.
                    cancelTimeout();
                    CacheUtils.setAdid(context, adid);

                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = adid;
                    handler.sendMessage(msg);
                    // The flag is cleared only after the result is queued, so a request arriving
                    // before this joins the list without starting another fetch.
                    isFetching = false;
                }
            }).start();
        }
    }

    private static String fetchAdidFromGms(Context context) {
        //必须在子线程调用
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        String adid = "";
        try {
            Class clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object adInfo = Reflect.invokeStaticMethod(clazz, "getAdvertisingIdInfo", new Class[]{Context.class}, new Object[]{context});
            Object f = Reflect.getFieldValue(adInfo, "zzq");
            // String.valueOf turns a null field into the text "null", and any reflection failure
            // leaves the empty string.
            adid = String.valueOf(f);
        } catch (Exception e) {
            Log.e(TAG, "###############");
            e.printStackTrace();
            Log.e(TAG, "###############");
        }

        return adid;
    }

    private static synchronized void notifyListeners(String msg) {
        if (appContext != null) {
            // makes sure a device id is generated and cached
            DeviceUtils.getDeviceUUID_v2(appContext);
        }
        for (int i = 0; i < listeners.size(); i++) {
            OnGetAdidListener listener = listeners.get(i);
            if (listener != null) {
                listener.onAdidComplete(msg);
            }
        }
        listeners.clear();
    }

    private static void scheduleTimeout() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 2000L);
    }

    private static void cancelTimeout() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }
}
