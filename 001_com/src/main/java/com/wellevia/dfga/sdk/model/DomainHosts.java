/*
 * Three host strings with getters and no setters; a field never assigned reads as null.
 */
package com.wellevia.dfga.sdk.model;

/** The server hosts of assets/dfga_domain.json. */
public class DomainHosts {
    private String host;
    private String backupHost;
    private String reportHost;

    public String getHost() {
        return host;
    }

    public String getBackupHost() {
        return backupHost;
    }

    public String getReportHost() {
        return reportHost;
    }
}
