package com.tortatix.easdk_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A time in milliseconds as text in the device's zone, e.g. pattern "yyyy-MM-dd HH:mm:ss". */
public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    public static String format(long millis, String pattern) {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
