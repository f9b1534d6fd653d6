package com.tortatix.easdk_base.utils;

/** Checks of the phone numbers that the phone screens take (the number without its prefix). */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    /** Digits only. */
    public static boolean isPhoneNumber(String number) {
        // Any length passes; "+" or spaces fail, so the prefix must be removed first.
        return number != null && number.matches("[0-9]+");
    }
}
