/*
 * Turns an image from a content Uri or a Base64 string into a scaled-down JPEG. The result is
 * either a data: URL string or a new temp file in the cache directory. decode or Base64 decoding
 * gives a Bitmap, compress scales it while keeping its aspect ratio and encodes it, and write
 * stores the bytes. Failures surface as IOException, except compressUriToFile and createImageFile,
 * which log and return null.
 */
package com.tortatix.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images for the page: read from a picked Uri or from the page's Base64 text, scaled down to fit
 * maxWidth x maxHeight (-1: no limit) and written as JPEG at the quality asked (1-100, else 80).
 */
public class ImageUtils {
    private static final String DATA_PREFIX = "data:image/jpeg;base64,";

    public static File createImageFile(Context context) {
        try {
            // createTempFile adds a unique part to the "JPEG_" and millis prefix, so two calls in
            // the same millisecond still get different files.
            return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return null;
        }
    }

    /** The image as the page shows it: a data: URL. */
    public static String compressUriToString(Activity activity, Uri uri, int maxWidth, int maxHeight, int quality) throws IOException {
        byte[] jpeg = compress(decode(activity, uri), maxWidth, maxHeight, quality);
        // NO_WRAP keeps the Base64 on one line, so the data: URL contains no line breaks.
        return DATA_PREFIX + Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    /** img: Base64, with or without a data: prefix. */
    public static File compressImageToFile(Activity activity, String img, int maxWidth, int maxHeight, int quality) throws IOException {
        // Drops everything up to and including the first comma. With no comma, indexOf gives -1
        // and the whole string is decoded. Text that isn't valid Base64 makes Base64.decode throw
        // IllegalArgumentException, not IOException.
        byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("img is not an image");
        }
        return write(activity, compress(bitmap, maxWidth, maxHeight, quality));
    }

    /** Null when the image can't be read. */
    public static File compressUriToFile(Activity activity, Uri uri, int maxWidth, int maxHeight, int quality) {
        try {
            return write(activity, compress(decode(activity, uri), maxWidth, maxHeight, quality));
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return null;
        }
    }

    public static boolean isAndroidQOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private static Bitmap decode(Activity activity, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no image");
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        }
    }

    private static byte[] compress(Bitmap bitmap, int maxWidth, int maxHeight, int quality) {
        float scale = 1f;
        // Example: 4000x3000 with limits 1000x1000 gives width scale 0.25; the height check sees
        // 3000*0.25=750, which fits, so the result is 1000x750. A 1000x3000 image skips the width
        // step, and height gives scale 1/3, so 333x1000.
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = (float) maxWidth / bitmap.getWidth();
        }
        if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
            // This branch runs only when the scaled height still overflows, and its scale is then
            // always smaller than the width scale, so both limits hold.
            scale = (float) maxHeight / bitmap.getHeight();
        }
        if (scale < 1f) {
            // Math.max keeps each side at least one pixel. For example, 5000x2 at max width 1000
            // scales its height to 0.4, which rounds to 0 and is raised to 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A quality outside 1 to 100, for example 0 or 150, falls back to 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 80, out);
        return out.toByteArray();
    }

    private static File write(Context context, byte[] jpeg) throws IOException {
        File file = createImageFile(context);
        // A temp file that can't be created turns from null into an IOException, so callers of
        // write get one failure path.
        if (file == null) {
            throw new IOException("no temp file");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }
}
