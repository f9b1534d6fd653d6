/*
 * Reports the total size of the data partition, or 0 when StatFs cannot read it.
 */
package com.wellevia.dfga.sdk.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** Bytes of the data partition. */
    public static long getTotalDisk() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (RuntimeException e) {
            // 0 here means the size is unknown, not that the disk is empty.
            return 0;
        }
    }
}
