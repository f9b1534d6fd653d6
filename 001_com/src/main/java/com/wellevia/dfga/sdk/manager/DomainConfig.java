/*
 * Loads host names once from the asset dfga_domain.json on the first getInstance call, using the
 * context from ExecutorProvider, and falls back to an empty DomainHosts when parsing yields null.
 * Each getter returns the literal "NULL" instead of a null or empty host.
 */
package com.wellevia.dfga.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.dfga.sdk.model.DomainHosts;
import com.wellevia.dfga.sdk.support.JsonParser;
import com.wellevia.dfga.sdk.utils.ExecutorProvider;
import com.wellevia.dfga.sdk.utils.FileUtils;

/**
 * 域名配置
 */
public class DomainConfig {

    private final DomainHosts config;

    private DomainConfig() {
        Context ctx = ExecutorProvider.getContext();
        String json = FileUtils.readAssetFile(ctx, "dfga_domain.json");
        DomainHosts temp = JsonParser.fromJson(json, DomainHosts.class);
        if (temp == null) {
            temp = new DomainHosts();
        }
        config = temp;
    }

    public static class SingletonHolder {
        private static final DomainConfig INSTANCE = new DomainConfig();
    }

    public static DomainConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getHost() {
        // TextUtils.isEmpty treats both null and "" as empty, so callers must compare against the
        // string "NULL", never against null.
        return !TextUtils.isEmpty(config.getHost()) ? config.getHost() : "NULL";
    }

    public String getBackupHost() {
        return !TextUtils.isEmpty(config.getBackupHost()) ? config.getBackupHost() : "NULL";
    }

    public String getReportHost() {
        return !TextUtils.isEmpty(config.getReportHost()) ? config.getReportHost() : "NULL";
    }
}
