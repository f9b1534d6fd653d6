package com.wellevia.dfga.sdk.config;

import com.wellevia.dfga.sdk.DfgaConfig;

/** The config of the latest initAppInfo, for this process. */
public final class ConfigLoader {
    /**
     * volatile, so a config set on one thread is seen by the others. It stays null until setConfig
     * runs.
     */
    private static volatile DfgaConfig config;

    private ConfigLoader() {
    }

    public static void setConfig(DfgaConfig c) {
        config = c;
    }

    public static DfgaConfig getConfig() {
        return config;
    }
}
