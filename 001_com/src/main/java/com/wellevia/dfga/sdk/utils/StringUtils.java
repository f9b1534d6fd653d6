package com.wellevia.dfga.sdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Empty, or the literal "NULL" that the SDK stores for a value not known (yet). */
    public static boolean isNullOrEmpty(String s) {
        // Case-sensitive, so "null" or "Null" is not treated as unknown.
        return isEmpty(s) || "NULL".equals(s);
    }

    public static String getStackTrace(Throwable t) {
        // null gives "", so the result can be appended directly.
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
