package com.tortatix.activity.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path of a picked image: a file: Uri's path, or a content: Uri's stored path; "" when unknown. */
public class UriUtils {
    /**
     * uri must not be null.
     */
    public static String getPath(Activity activity, Uri uri) {
        // Returned as is, without checking that the file exists.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A provider may lack the DATA column or leave it null; any failure is logged and
            // gives "".
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
        return "";
    }
}
