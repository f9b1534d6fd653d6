package com.wellevia.framework.base;

public final class StringUtils {
    private StringUtils() {
    }

    /** Not empty, and not a placeholder such as "null" or an id made only of zeros and dashes. */
    public static boolean isValidString(String s) {
        if (s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim())) {
            return false;
        }
        // Matches the whole string: "0000-0000" is invalid, "00a0" is valid.
        return !s.matches("[0\\-]+");
    }
}
