/*
 * Holds the SDK configuration that Gson parses from JSON: optional version data, customer-service,
 * privacy, help and announcement URLs, a times value and feature switches. getDefault builds an
 * instance without any JSON, from XML config and fixed URLs, and the setters let callers patch
 * single values afterwards.
 */
package com.tortatix.easdk_lib.bean;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.easdk_lib.utils.XmlConfig;

public class SdkConfigBean {

    @SerializedName("version_data")
    @Expose
    private VersionDataBean versionData;

    @SerializedName("urlCustomerService")
    @Expose
    private String urlCustomerService;

    /**
     * getDefault sets this to 0, and Gson leaves it at 0 when the key is absent.
     */
    @SerializedName("times")
    @Expose
    private long times;

    @SerializedName("user_center_privacy_url")
    @Expose
    private String userCenterPrivacyUrl;

    @SerializedName("help_page_url")
    @Expose
    private String helpPageUrl;

    @SerializedName("pull_currency_kg")
    @Expose
    private boolean pullCurrencyKg;

    /**
     * announcementUrl, auShow and fullHelp have no setters, so within this class only
     * deserialization fills them.
     */
    @Expose
    @SerializedName("announcement_url")
    private String announcementUrl;

    /** The user center offers phone accounts (their bind, phone and password items). */
    @Expose
    @SerializedName("au_show")
    private boolean auShow;

    /** Help is the full customer-service SDK (FAQ, bot, agent) rather than one report page. */
    @Expose
    @SerializedName("full_help")
    private boolean fullHelp;

    public SdkConfigBean() {

    }

    /**
     * Builds a config without network or JSON: no version data, a customer-service URL read
     * through XmlConfig for the given context, times 0, fixed privacy and help URLs, and currency
     * pulling off. announcementUrl is never assigned here and stays null, while auShow and
     * fullHelp keep false, so both switches read as off in this default.
     */
    public static SdkConfigBean getDefault(Context context) {
        SdkConfigBean bean = new SdkConfigBean();
        // Set to null explicitly, so callers of getVersionData must handle a missing version
        // block.
        bean.versionData = null;
        bean.urlCustomerService = XmlConfig.getCustomServiceUrl(context);
        bean.times = 0L;
        // default user center privacy url
        bean.userCenterPrivacyUrl = "https://static.sdk.example/privacy/protocolList/protocolList.html";
        // default help page url
        bean.helpPageUrl = "https://static.sdk.example/help/help_zh-TW.html";
        // default pull currency kg
        bean.pullCurrencyKg = false;
        return bean;
    }

    public String getAnnouncementUrl() {
        return announcementUrl;
    }

    public boolean isAuShow() {
        return auShow;
    }

    public boolean isFullHelp() {
        return fullHelp;
    }

    public VersionDataBean getVersionData() {
        return versionData;
    }

    public String getHelpPageUrl() {
        return helpPageUrl;
    }

    public long getTimes() {
        return times;
    }

    public String getUrlCustomerService() {
        return urlCustomerService;
    }

    public String getUserCenterPrivacyUrl() {
        return userCenterPrivacyUrl;
    }

    public boolean isPullCurrencyKg() {
        return pullCurrencyKg;
    }

    public void setHelpPageUrl(String helpPageUrl) {
        this.helpPageUrl = helpPageUrl;
    }

    public void setPullCurrencyKg(boolean pullCurrencyKg) {
        this.pullCurrencyKg = pullCurrencyKg;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setUrlCustomerService(String urlCustomerService) {
        this.urlCustomerService = urlCustomerService;
    }

    public void setUserCenterPrivacyUrl(String userCenterPrivacyUrl) {
        this.userCenterPrivacyUrl = userCenterPrivacyUrl;
    }

    public void setVersionData(VersionDataBean versionData) {
        this.versionData = versionData;
    }

    @Override
    public String toString() {
        // Prints the fields from versionData through pullCurrencyKg, with versionData shown
        // through VersionDataBean.toString.
        return "SdkConfigBean{" +
                "versionData=" + versionData +
                ", urlCustomerService='" + urlCustomerService + '\'' +
                ", times=" + times +
                ", userCenterPrivacyUrl='" + userCenterPrivacyUrl + '\'' +
                ", helpPageUrl='" + helpPageUrl + '\'' +
                ", pullCurrencyKg='" + pullCurrencyKg + '\'' +
                '}';
    }
}
