package com.tortatix.easdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (results of the SDK's requests come there). */
final class Await {
    private Await() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Waits at most ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        // Results from other threads are posted to the main looper. The sleep gives them time to
        // arrive between idles.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked again, so a timeout fails the test instead of returning
        // quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
