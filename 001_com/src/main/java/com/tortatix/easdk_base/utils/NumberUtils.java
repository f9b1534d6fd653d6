package com.tortatix.easdk_base.utils;

/** Number checks of the SDK's forms. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** Digits only, at least one. */
    public static boolean isNumeric(String text) {
        // Empty text, signs and decimals fail; e.g. "007" passes.
        return text != null && text.matches("[0-9]+");
    }
}
