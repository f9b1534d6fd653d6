package com.wellevia.dfga.sdk;

/** Where the app is run: mainland China (MIIT ids) or overseas (Google advertising id). */
public enum AccessType {
    MAIN_LAND, OVERSEA
}
