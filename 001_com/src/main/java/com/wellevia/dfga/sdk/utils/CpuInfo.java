/*
 * Reports how many processors the JVM may use now, which can be fewer than the device has.
 */
package com.wellevia.dfga.sdk.utils;

public final class CpuInfo {
    private CpuInfo() {
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
