/*
 * Holds the remote SDK configuration as a plain Gson-mapped object. Each field is bound to a fixed
 * JSON key through @SerializedName, and its getter and setter just read and write that field with
 * no validation or conversion. Nested sections, such as the AIHelp, login view, tracker and
 * version data objects, are parsed into their own bean types by the same mapping. Keys missing
 * from the JSON leave booleans false, the long at 0 and every reference field null, so callers
 * must handle null before use. toString prints every field on one line for logging.
 */
package com.tortatix.easdk_base.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 存放各个渠道的key、开关等配置
 */

public class SdkConfigBean {

    @Expose
    @SerializedName("DFState")
    private boolean DFState;

    /**
     * Parsed as a nested object, so if the JSON holds a string or an array under this key, Gson
     * fails the whole parse instead of leaving just this field null.
     */
    @Expose
    @SerializedName("AIHelp")
    private AIHelpBean AIHelp;

    @Expose
    @SerializedName("communityUrl")
    private String communityUrl;

    @Expose
    @SerializedName("loginView")
    private LoginViewBean loginView;

    @Expose
    @SerializedName("product_id_android")
    private String product_id_android;

    /**
     * Version values are kept as raw strings and nothing here parses or orders them. A plain
     * string comparison would put "1.10" before "1.9", so any numeric comparison has to split the
     * parts first.
     */
    @Expose
    @SerializedName("in_review_version_android")
    private String in_review_version_android;
    @Expose
    @SerializedName("check_update_version_android")
    private String check_update_version_android;
    /**
     * These keys with the iwPay suffix form their own group, separate from
     * check_update_version_android above. Each one is read on its own, so the JSON may supply any
     * subset and the rest stay null.
     */
    @Expose
    @SerializedName("check_update_version_android_iwPay")
    private String check_update_version_android_iwPay;
    @Expose
    @SerializedName("check_update_lowest_version_android_iwPay")
    private String check_update_lowest_version_android_iwPay;
    @Expose
    @SerializedName("check_update_message_android_iwPay")
    private String check_update_message_android_iwPay;
    @Expose
    @SerializedName("check_update_update_url_android_iwPay")
    private String check_update_update_url_android_iwPay;

    /**
     * Gson fills this with an ArrayList of strings. A missing key or a JSON null leaves it null
     * rather than empty, and a numeric element such as 5 is read as the text "5".
     */
    @Expose
    @SerializedName("cycleArray")
    private List<String> cycleArray;

    /**
     * A primitive boolean cannot be null, so an absent key and an explicit false look the same
     * after parsing.
     */
    @Expose
    @SerializedName("protocol_state_open")
    private boolean protocol_state_open;

    /**
     * Parsed into AppsFlyerTrackerBean through the same annotations. A null value means the key
     * was missing or was null in the JSON.
     */
    @Expose
    @SerializedName("apps_flyer_tracker")
    private AppsFlyerTrackerBean apps_flyer_tracker;

    @Expose
    @SerializedName("version_data")
    private VersionDataBean version_data;

    @Expose
    @SerializedName("android_is_show_log")
    private boolean android_is_show_log;

    @Expose
    @SerializedName("fb_id")
    private String fb_id;

    @Expose
    @SerializedName("android_ad_words_id")
    private String android_ad_words_id;

    @Expose
    @SerializedName("android_ad_words_install_key")
    private String android_ad_words_install_key;

    @Expose
    @SerializedName("android_ad_words_login_key")
    private String android_ad_words_login_key;

    @Expose
    @SerializedName("android_ad_words_pay_key")
    private String android_ad_words_pay_key;

    /**
     * The upper-case field names copy the JSON keys exactly. Gson reads and writes the fields
     * directly, so the oddly named accessors below play no part in parsing.
     */
    @Expose
    @SerializedName("ADBERT_APPLY_ID")
    private String ADBERT_APPLY_ID;

    @Expose
    @SerializedName("ADBERT_APPLY_KEY")
    private String ADBERT_APPLY_KEY;

    @Expose
    @SerializedName("urlCustomerService")
    private String urlCustomerService;

    @Expose
    @SerializedName("upload_url")
    private String upload_url;

    @Expose
    @SerializedName("announcement_url")
    private String announcement_url;

    @Expose
    @SerializedName("menu_state_open")
    private boolean menu_state_open;

    /**
     * Kept as an unparsed string, and nothing in this class checks or splits its contents.
     */
    @Expose
    @SerializedName("menu_state_coord")
    private String menu_state_coord;

    @Expose
    @SerializedName("privacy")
    private String privacy;
    @Expose
    @SerializedName("cleanPrivacyFlage")
    private boolean cleanPrivacyFlage;

    @Expose
    @SerializedName("key")
    private String key;

    /**
     * Stored as a long, so whole numbers beyond int range are kept. A fractional JSON number such
     * as 1.5 makes Gson fail the parse.
     */
    @Expose
    @SerializedName("times")
    private long times;

    public boolean isDFState() {
        return DFState;
    }

    public void setDFState(boolean DFState) {
        this.DFState = DFState;
    }

    public AIHelpBean getAIHelp() {
        return AIHelp;
    }

    public void setAIHelp(AIHelpBean AIHelp) {
        this.AIHelp = AIHelp;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public LoginViewBean getLoginView() {
        return loginView;
    }

    public void setLoginView(LoginViewBean loginView) {
        this.loginView = loginView;
    }

    public String getProduct_id_android() {
        return product_id_android;
    }

    public void setProduct_id_android(String product_id_android) {
        this.product_id_android = product_id_android;
    }

    public String getIn_review_version_android() {
        return in_review_version_android;
    }

    public void setIn_review_version_android(String in_review_version_android) {
        this.in_review_version_android = in_review_version_android;
    }

    public String getCheck_update_version_android() {
        return check_update_version_android;
    }

    public void setCheck_update_version_android(String check_update_version_android) {
        this.check_update_version_android = check_update_version_android;
    }

    public String getCheck_update_version_android_iwPay() {
        return check_update_version_android_iwPay;
    }

    public void setCheck_update_version_android_iwPay(String check_update_version_android_iwPay) {
        this.check_update_version_android_iwPay = check_update_version_android_iwPay;
    }

    public String getCheck_update_lowest_version_android_iwPay() {
        return check_update_lowest_version_android_iwPay;
    }

    public void setCheck_update_lowest_version_android_iwPay(String check_update_lowest_version_android_iwPay) {
        this.check_update_lowest_version_android_iwPay = check_update_lowest_version_android_iwPay;
    }

    public String getCheck_update_message_android_iwPay() {
        return check_update_message_android_iwPay;
    }

    public void setCheck_update_message_android_iwPay(String check_update_message_android_iwPay) {
        this.check_update_message_android_iwPay = check_update_message_android_iwPay;
    }

    public String getCheck_update_update_url_android_iwPay() {
        return check_update_update_url_android_iwPay;
    }

    public void setCheck_update_update_url_android_iwPay(String check_update_update_url_android_iwPay) {
        this.check_update_update_url_android_iwPay = check_update_update_url_android_iwPay;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference alter this
     * bean. The setter likewise keeps the caller's list without copying it.
     */
    public List<String> getCycleArray() {
        return cycleArray;
    }

    public void setCycleArray(List<String> cycleArray) {
        this.cycleArray = cycleArray;
    }

    public boolean isProtocol_state_open() {
        return protocol_state_open;
    }

    public void setProtocol_state_open(boolean protocol_state_open) {
        this.protocol_state_open = protocol_state_open;
    }

    public AppsFlyerTrackerBean getApps_flyer_tracker() {
        return apps_flyer_tracker;
    }

    public void setApps_flyer_tracker(AppsFlyerTrackerBean apps_flyer_tracker) {
        this.apps_flyer_tracker = apps_flyer_tracker;
    }

    public VersionDataBean getVersion_data() {
        return version_data;
    }

    public void setVersion_data(VersionDataBean version_data) {
        this.version_data = version_data;
    }

    public boolean isAndroid_is_show_log() {
        return android_is_show_log;
    }

    public void setAndroid_is_show_log(boolean android_is_show_log) {
        this.android_is_show_log = android_is_show_log;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getAndroid_ad_words_id() {
        return android_ad_words_id;
    }

    public void setAndroid_ad_words_id(String android_ad_words_id) {
        this.android_ad_words_id = android_ad_words_id;
    }

    public String getAndroid_ad_words_install_key() {
        return android_ad_words_install_key;
    }

    public void setAndroid_ad_words_install_key(String android_ad_words_install_key) {
        this.android_ad_words_install_key = android_ad_words_install_key;
    }

    public String getAndroid_ad_words_login_key() {
        return android_ad_words_login_key;
    }

    public void setAndroid_ad_words_login_key(String android_ad_words_login_key) {
        this.android_ad_words_login_key = android_ad_words_login_key;
    }

    public String getAndroid_ad_words_pay_key() {
        return android_ad_words_pay_key;
    }

    public void setAndroid_ad_words_pay_key(String android_ad_words_pay_key) {
        this.android_ad_words_pay_key = android_ad_words_pay_key;
    }

    public String getADBERT_APPLY_ID() {
        return ADBERT_APPLY_ID;
    }

    public void setADBERT_APPLY_ID(String ADBERT_APPLY_ID) {
        this.ADBERT_APPLY_ID = ADBERT_APPLY_ID;
    }

    public String getADBERT_APPLY_KEY() {
        return ADBERT_APPLY_KEY;
    }

    public void setADBERT_APPLY_KEY(String ADBERT_APPLY_KEY) {
        this.ADBERT_APPLY_KEY = ADBERT_APPLY_KEY;
    }

    public String getUrlCustomerService() {
        return urlCustomerService;
    }

    public void setUrlCustomerService(String urlCustomerService) {
        this.urlCustomerService = urlCustomerService;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(String upload_url) {
        this.upload_url = upload_url;
    }

    public String getAnnouncement_url() {
        return announcement_url;
    }

    public void setAnnouncement_url(String announcement_url) {
        this.announcement_url = announcement_url;
    }

    public boolean isMenu_state_open() {
        return menu_state_open;
    }

    public void setMenu_state_open(boolean menu_state_open) {
        this.menu_state_open = menu_state_open;
    }

    public String getMenu_state_coord() {
        return menu_state_coord;
    }

    public void setMenu_state_coord(String menu_state_coord) {
        this.menu_state_coord = menu_state_coord;
    }


    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public boolean isCleanPrivacyFlage() {
        return cleanPrivacyFlage;
    }

    public void setCleanPrivacyFlage(boolean cleanPrivacyFlage) {
        this.cleanPrivacyFlage = cleanPrivacyFlage;
    }
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }
    @Override
    public String toString() {
        // Strings are wrapped in single quotes and other values are not, so a null string prints
        // as 'null', the same as the literal text null. The nested beans and the list print
        // through their own toString, so their part of the output depends on those classes.
        return "SdkConfigBean{" +
                "DFState=" + DFState +
                ", AIHelp=" + AIHelp +
                ", communityUrl='" + communityUrl + '\'' +
                ", loginView=" + loginView +
                ", product_id_android='" + product_id_android + '\'' +
                ", in_review_version_android='" + in_review_version_android + '\'' +
                ", check_update_version_android='" + check_update_version_android + '\'' +
                ", check_update_version_android_iwPay='" + check_update_version_android_iwPay + '\'' +
                ", check_update_lowest_version_android_iwPay='" + check_update_lowest_version_android_iwPay + '\'' +
                ", check_update_message_android_iwPay='" + check_update_message_android_iwPay + '\'' +
                ", check_update_update_url_android_iwPay='" + check_update_update_url_android_iwPay + '\'' +
                ", cycleArray=" + cycleArray +
                ", protocol_state_open=" + protocol_state_open +
                ", apps_flyer_tracker=" + apps_flyer_tracker +
                ", version_data=" + version_data +
                ", android_is_show_log=" + android_is_show_log +
                ", fb_id='" + fb_id + '\'' +
                ", android_ad_words_id='" + android_ad_words_id + '\'' +
                ", android_ad_words_install_key='" + android_ad_words_install_key + '\'' +
                ", android_ad_words_login_key='" + android_ad_words_login_key + '\'' +
                ", android_ad_words_pay_key='" + android_ad_words_pay_key + '\'' +
                ", ADBERT_APPLY_ID='" + ADBERT_APPLY_ID + '\'' +
                ", ADBERT_APPLY_KEY='" + ADBERT_APPLY_KEY + '\'' +
                ", urlCustomerService='" + urlCustomerService + '\'' +
                ", upload_url='" + upload_url + '\'' +
                ", announcement_url='" + announcement_url + '\'' +
                ", menu_state_open=" + menu_state_open +
                ", menu_state_coord='" + menu_state_coord + '\'' +
                ", privacy='" + privacy + '\'' +
                ", cleanPrivacyFlage=" + cleanPrivacyFlage +
                ", key='" + key + '\'' +
                ", times=" + times +
                '}';
    }
}
