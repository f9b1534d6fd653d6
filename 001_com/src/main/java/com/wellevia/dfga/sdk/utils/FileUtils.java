/*
 * Reads a whole file from the app's assets and returns it as UTF-8 text.
 */
package com.wellevia.dfga.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {
    }

    /** The asset's text, or "" when it can't be read. */
    public static String readAssetFile(Context context, String name) {
        // try-with-resources closes the asset stream on every path, including failures.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("readAssetFile " + name + ": " + e.getMessage());
            // A missing asset and an empty asset both give "", so callers cannot tell them apart.
            return "";
        }
    }
}
