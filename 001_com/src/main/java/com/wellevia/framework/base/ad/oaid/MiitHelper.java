/*
 * Reads OAID, VAID and AAID through an identifier SDK reached only by reflection, caches them, and
 * answers each caller with the device UUID. Requests, the 2-second timeout and SDK results all
 * arrive as messages on one main-thread handler, so pendingListeners, initInProgress and the
 * timeout are touched only on that thread. The first queued listener starts the timeout and
 * initSdk. initSdk finds the SDK's listener interface and registers a dynamic proxy whose
 * SupportCallback caches the IDs, or posts the init code at once. The first result or timeout
 * notifies and removes every pending listener.
 */
package com.wellevia.framework.base.ad.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.device.DeviceUtils;
import com.wellevia.framework.base.log.BaseLogUtil;
import com.wellevia.framework.base.reflect.Reflect;
import com.wellevia.framework.base.utils.CacheUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class MiitHelper {
    private static final String TAG = "--MiitHelper--";

    private Context context;
    private boolean initInProgress;// 是否已开始 MiitSDK.init
    private List<ListenerEntry> pendingListeners;
    /**
     * Per-instance guard so JLibrary.InitEntry runs at most once for each MiitHelper.
     */
    private AtomicBoolean libraryInitialized;
    /**
     * Numbers listeners in arrival order, and the index only appears in the log line.
     */
    private int listenerCounter;
    private Handler handler;

    private static final String MDID_SDK_HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String[] IDENTIFIER_LISTENER_CLASSES = {
            "com.bun.miitmdid.core.IIdentifierListener",
            "com.bun.supplier.IIdentifierListener",
            "com.bun.miitmdid.interfaces.IIdentifierListener"
    };

    public MiitHelper(Context context) {
        initInProgress = false;
        libraryInitialized = new AtomicBoolean(false);
        listenerCounter = 0;
        pendingListeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Without a context no IDs can be read or reported, so the message is dropped.
                if (MiitHelper.this.context == null) {
                    return;
                }
                String resultMsg = "";
                switch (msg.what) {
                    case 1:// 超时
                        resultMsg = "time out";
                        notifyListeners(MiitHelper.this.context, resultMsg);
                        break;

                    case 2:// 用于标记每个listener
                        ListenerEntry listener = (ListenerEntry) msg.obj;
                        pendingListeners.add(listener);
                        // Only the first listener of a round schedules the timeout, and later ones
                        // share it, so the round ends 2 s after its first request.
                        if (!handler.hasMessages(1)) {
                            scheduleTimeout();// 设置 2s 后超时
                        }
                        // 初始化 Miit SDK
                        if (!initInProgress) {
                            // A timeout does not reset this flag; only a what 3 result does. So
                            // after a timeout, new requests start no new init until the pending
                            // SDK result arrives.
                            initInProgress = true;
                            initSdk();
                        }
                        break;

                    case 3:
                        resultMsg = String.valueOf(msg.obj);
                        notifyListeners(MiitHelper.this.context, resultMsg);
                        initInProgress = false;
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
    }

    /**
     * Logs the cached IDs rather than the callback values, so an ID kept from an earlier run still
     * shows when the SDK returned an empty one. The returned string duplicates the log text.
     */
    private String buildLogMessage(String resultMsg, ListenerEntry listener) {
        StringBuffer logContent = new StringBuffer();
        logContent.append("resultMsg: ").append(resultMsg).append(", ");
        logContent.append("listenerIndex: ").append(listener.index).append(", ");
        logContent.append("oaid: ").append(CacheUtils.getMiitOAID(context)).append(", ");
        logContent.append("vaid: ").append(CacheUtils.getMiitVAID(context)).append(", ");
        logContent.append("aaid: ").append(CacheUtils.getMiitAAID(context));
        BaseLogUtil.d(TAG + "Miit msg: " + logContent.toString());
        return logContent.toString();
    }

    private void scheduleTimeout() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 2000L);
    }

    private void notifyListeners(Context context, String resultMsg) {
        // Removing the pending timeout matters because case 2 schedules a new one only when none
        // exists. A stale timeout left here would end the next round early.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        Iterator iterator = pendingListeners.iterator();
        // Each listener gets the device UUID, not the OAID or resultMsg, which only reaches the
        // log. The UUID is read once for the whole batch.
        String uuid = DeviceUtils.getDeviceUUID_v2(context);
        while (iterator.hasNext()) {
            ListenerEntry listener = (ListenerEntry) iterator.next();
            if (listener.callback != null) {
                buildLogMessage(resultMsg, listener);
                listener.callback.onOaidListener(uuid);
            }
            // Entries are removed even when their callback is null, so the list is empty after
            // each round.
            iterator.remove();
        }
    }

    private void enqueueListener(ListenerEntry listener) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = listener;
        handler.sendMessage(msg);
    }

    private void postResult(String result) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Handles calls on the dynamic proxy that stands in for the SDK's listener interface. Whatever
     * thread calls it, postResult hands the outcome to the main-thread handler.
     */
    class SupportCallback implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            if ("OnSupport".equals(method.getName())) {
                if (context == null) {
                    postResult("getOaid context is null");
                    return null;
                }

                try {
                    // The supplier is the second argument of OnSupport, and its methods are looked
                    // up by name on its runtime class.
                    Object idSupplier = args[1];
                    Class idSupplierClass = idSupplier.getClass();
                    // 是否可用
                    boolean isSupport = (Boolean)
                            idSupplierClass.getMethod("isSupported").invoke(idSupplier);
                    if (isSupport) {
                        CacheUtils.setCoreMiitErrorCode(context, AdConstants.MIIT_SUCCESS);
                        String oaid = (String)
                                idSupplierClass.getMethod("getOAID").invoke(idSupplier);
                        String vaid = (String)
                                idSupplierClass.getMethod("getVAID").invoke(idSupplier);
                        String aaid = (String)
                                idSupplierClass.getMethod("getAAID").invoke(idSupplier);

                        // Only non-empty values overwrite the cache, so an ID stored by an earlier
                        // run survives an empty answer.
                        if (!TextUtils.isEmpty(oaid)) {
                            CacheUtils.setMiitOAID(context, oaid);
                        }
                        if (!TextUtils.isEmpty(vaid)) {
                            CacheUtils.setMiitVAID(context, vaid);
                        }
                        if (!TextUtils.isEmpty(aaid)) {
                            CacheUtils.setMiitAAID(context, aaid);
                        }
                        // Success is also sent through postResult; it only posts the what 3
                        // result message.
                        postResult("normal case");
                    } else {
                        postResult("miit isSupport is false");
                    }
                }  catch (Exception e) {
                    postResult(e.getMessage());
                }
                return null;

            } else {
                // Object's methods run on this handler; other listener methods have nothing to do.
                return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : null;
            }
        }
    }

    /**
     * Scans the helper class's public methods for InitSdk and returns whichever known listener
     * interface it takes. If several overloads match, the last one scanned wins. Returns null when
     * nothing matches or a class is missing.
     */
    private Class<?> findListenerInterface() {
        try {
            Method[] methods = Class.forName(MDID_SDK_HELPER_CLASS).getMethods();
            Class<?> listenerInterface = null;
            for (Method method : methods) {
                if (method.getName().equals("InitSdk")) {
                    for (Class<?> parameterType : method.getParameterTypes()) {
                        if (Arrays.asList(IDENTIFIER_LISTENER_CLASSES).contains(parameterType.getName())) {
                            BaseLogUtil.d(TAG + "IIdentifierListener type: " + parameterType.getName());
                            listenerInterface = Class.forName(parameterType.getName());
                            // Interfaces other than the third listed name also need
                            // JLibrary.InitEntry, which runs here before InitSdk is called.
                            // compareAndSet keeps it to once per instance.
                            if (!parameterType.getName().equals(IDENTIFIER_LISTENER_CLASSES[2])
                                    && libraryInitialized.compareAndSet(false, true)) {
                                BaseLogUtil.d(TAG + "JLibrary.InitEntry()");
                                Reflect.invokeStaticMethod(Class.forName("com.bun.miitmdid.core.JLibrary"), "InitEntry", new Class[]{Context.class}, new Object[]{context});
                            }
                        }
                    }
                }
            }
            return listenerInterface;
        } catch (ClassNotFoundException e) {
            BaseLogUtil.d(TAG + e.getMessage());
            return null;
        }
    }

    private void initSdk() {
        try {
            Class<?> listenerInterface = findListenerInterface();
            if (listenerInterface == null) {
                postResult("IIdentifierListener ClassNotFound");
                return;
            }

            Object callbackObject = Proxy.newProxyInstance(
                    MiitHelper.class.getClassLoader(),
                    new Class[]{listenerInterface},
                    new SupportCallback()
            );

            Class sdkHelper = Class.forName(MDID_SDK_HELPER_CLASS);
            // If InitSdk returns null, the unboxing throws, and the catch below records "-1".
            int initResult = (Integer)Reflect.invokeStaticMethod(sdkHelper, "InitSdk", new Class[]{Context.class, boolean.class, listenerInterface}, new Object[]{context, true, callbackObject});
            BaseLogUtil.d(TAG + "Miit response: " + initResult);

            // The init code is cached first. A later OnSupport callback that reports support
            // overwrites it with MIIT_SUCCESS.
            CacheUtils.setCoreMiitErrorCode(context, String.valueOf(initResult));

            switch (initResult) {
                // For these two codes nothing is posted. The round ends when SupportCallback posts
                // or the 2-second timeout fires.
                case 1008613:
                case 1008614:
                    break;

                default:
                    // any other code ends the request right away
                    postResult(String.valueOf(initResult));
                    break;
            }
        } catch (Exception e) {
            CacheUtils.setCoreMiitErrorCode(context, "-1");
            postResult(e.getMessage());
        }
    }

    /**
     * synchronized keeps listenerCounter increments distinct across threads. The entry is handed
     * to the main-thread handler rather than added here, so the list is changed only on that
     * thread.
     */
    public synchronized void getOaid(OnGetOaidListener listener) {
        enqueueListener(new ListenerEntry(listener, listenerCounter++));
    }
}
