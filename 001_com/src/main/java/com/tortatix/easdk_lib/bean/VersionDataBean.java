/*
 * Holds version data from JSON: a lowest version code with a message and an update URL, filled by
 * Gson or through the setters.
 */
package com.tortatix.easdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionDataBean {

    /**
     * An int, left at 0 when the key is absent, while message and updateUrl stay null.
     */
    @SerializedName("lowest_version_code")
    @Expose
    private int lowestVersionCode;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("update_url")
    @Expose
    private String updateUrl;

    public VersionDataBean() {

    }

    public int getLowestVersionCode() {
        return lowestVersionCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setLowestVersionCode(int lowestVersionCode) {
        this.lowestVersionCode = lowestVersionCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    @Override
    public String toString() {
        // Strings print in single quotes, and null ones print as 'null'.
        return "VersionDataBean{" +
                ", lowestVersionCode=" + lowestVersionCode +
                ", message='" + message + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                '}';
    }
}
