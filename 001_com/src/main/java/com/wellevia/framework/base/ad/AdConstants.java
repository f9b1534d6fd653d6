package com.wellevia.framework.base.ad;

/**
 * Holds shared constants only, so it cannot be instantiated.
 */
public final class AdConstants {
    /** Stored as the MIIT error code when the OAID SDK answered; never a real OAID. */
    public static final String MIIT_SUCCESS = "miit_success";

    private AdConstants() {
    }
}
