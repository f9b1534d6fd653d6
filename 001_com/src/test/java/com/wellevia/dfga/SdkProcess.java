package com.wellevia.dfga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.wellevia.dfga.sdk.manager.AccessManager;
import com.wellevia.dfga.sdk.manager.CrashHandler;
import com.wellevia.dfga.sdk.manager.InitManager;
import com.wellevia.dfga.sdk.manager.LifeCycleCallbackManager;
import com.wellevia.dfga.sdk.manager.UploadScheduler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static state from one test to the next, but gives each test a new application
 * and data: a test starts the analytics SDK as a new process would, with its once-per-process state
 * back at the start.
 */
final class SdkProcess {
    /** The default handler the app had before the SDK's crash handler (Android's own, on a device). */
    static final Recorder PREVIOUS_HANDLER = new Recorder();

    private SdkProcess() {
    }

    static final class Recorder implements Thread.UncaughtExceptionHandler {
        volatile Throwable received;

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            received = e;
        }
    }

    static void start() throws Exception {
        // The recorder is installed only when there is no default handler. It then stays the
        // previous handler that the SDK's crash handler passes crashes on to, in every later test.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(PREVIOUS_HANDLER);
        }
        // The singleton is made only after the recorder is installed, so the recorder is already
        // the default handler by then.
        CrashHandler.getInstance();
        ((AtomicBoolean) field(InitManager.class, "initialized").get(null)).set(false);
        ((AtomicBoolean) field(InitManager.class, "uuidCallbackDone").get(null)).set(false);
        // These private field names must match the SDK's own; after a rename, getDeclaredField
        // throws NoSuchFieldException and every test fails in setUp.
        field(UploadScheduler.class, "initialized").set(UploadScheduler.getInstance(), false);
        field(UploadScheduler.class, "uploadCount").set(null, 0);
        field(AccessManager.class, "mDeviceInfo").set(AccessManager.getInstance(), null);
        ((AtomicInteger) field(LifeCycleCallbackManager.class, "activityCounter").get(LifeCycleCallbackManager.getInstance())).set(0);
        // With INSTANCE cleared, the next getInstance builds a new API over the new application.
        field(OneSDKAnalyticsAPI.class, "INSTANCE").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits, the main looper standing still (nothing scheduled on it runs), until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 30 seconds. The condition is checked once more after the loop, so success
        // at the last moment still passes.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper, its clock half a second on each turn, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each turn moves the looper clock on 500 ms and runs whatever falls due, so the
            // scheduler's delayed work runs without waiting that long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
