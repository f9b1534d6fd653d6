package com.wellevia.framework.base.ad;

/** Where the app runs: overseas (advertising id) or mainland China (MIIT OAID). */
public enum BaseframeworkAccessType {
    /**
     * Ordinal 0 then 1, so reordering changes ordinal().
     */
    OVERSEA,
    MAIN_LAND
}
