/*
 * Forwards named events and parameter maps to up to four analytics SDKs: Firebase, Facebook,
 * AppsFlyer and Adjust. The builder's with* methods create the Firebase and Facebook handles and
 * set each channel in AdConstant's static mask. Every later send consults that mask to decide
 * routing. trackEvent fans one name out to every enabled channel with its prefix, the track*Event
 * methods target a single channel, and the purchase methods use each SDK's own purchase calls. The
 * with* calls must come before sending: the Facebook, AppsFlyer and Firebase log methods throw
 * IllegalStateException for a channel that is not enabled, while the Adjust and Facebook-value
 * paths only log and return.
 */
package com.tortatix.ad_statistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortatix.easdk_base.utils.Logger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持多渠道事件监控，包含firebase，facebook,appsflyer，adjust
 * 使用方式
 * <p/>
 * {@code
 * new AdEventTracker.AdTrackerBuilder(context)
 * .withFacebook(facebookId)
 * .withFirebase()
 * .withAppsFlyer(afKey)
 * .withAdjust(adjustToken)
 * .build()
 * }
 *
 * 使用 {@link #trackEvent(String, HashMap)}来跟踪一个事件
 * 使用{@link #trackPurchase(double, String, HashMap)}来处理一个交易事件
 */
public class AdEventTracker {

    /**
     * Set by withFirebase. logFirebase checks it for null before sending.
     */
    private FirebaseAnalytics firebaseAnalytics;//firebase analysis
    /**
     * Set by withFacebook and used by every Facebook send.
     */
    private AppEventsLogger facebookLogger;//facebook logger
    /**
     * Used to obtain the SDK instances, for AppsFlyer's logEvent, and to look up Adjust event
     * tokens among the string resources.
     */
    private Context context;
    /**
     * Prefix for the debug lines written by log(). It can be changed through setLogTag.
     */
    private String logTag = "Advertise";


    /**
     * 初始化方法
     *
     * @param context 上下文对象
     */
    AdEventTracker(Context context) {
        this.context = context;
    }

    /**
     * 将map 转化为bundle
     *
     * @param paramMap map params
     * @return bundle
     */
    private Bundle toBundle(Map<String, Object> paramMap) {
        // Every value becomes a string, so 9.99 becomes "9.99" and a null value becomes "". A null
        // or empty map yields an empty Bundle rather than null.
        Bundle bundle = new Bundle();
        if (paramMap == null || paramMap.isEmpty()) {
            return bundle;
        }
        for (Map.Entry<String, Object> en : paramMap.entrySet()) {
            bundle.putString(en.getKey(), en.getValue() == null ? "" : en.getValue().toString());
        }
        return bundle;
    }

    /**
     * 构建builder
     */
    public static class AdTrackerBuilder {

        /**
         * One tracker is created up front. Each with* call initialises that same instance, and
         * build() returns it.
         */
        private AdEventTracker tracker;

        public AdTrackerBuilder(Context context) {
            tracker = new AdEventTracker(context);
        }

        /**
         * 支持firebase渠道
         * 此方法不需要传appid
         *
         * @return ad builder
         */
        public AdTrackerBuilder withFirebase() {
            // Firebase needs no key here, because the instance comes from the context.
            tracker.initFirebase();
            return this;
        }

        /**
         * 支持facebook渠道
         *
         * @param facebookAppId 由facebook分配的id
         */
        public AdTrackerBuilder withFacebook(String facebookAppId) {
            // An empty id throws IllegalArgumentException. The id is only checked and is not
            // passed on to the SDK in this code.
            tracker.initFacebook(facebookAppId);
            return this;
        }

        /**
         * 支持appsfly
         *
         * @param afKey
         * @return
         */
        public AdTrackerBuilder withAppsFlyer(String afKey) {
            // As with Facebook, the key is only checked for emptiness and is not handed to
            // AppsFlyer here.
            tracker.initAppsFlyer(afKey);
            return this;
        }

        /**
         * 初始化到adjust的链接
         * @param adjustToken
         * @return
         */
        public AdTrackerBuilder withAdjust(String adjustToken){
            // Unlike the other channels, an empty token is silently ignored and leaves Adjust
            // disabled.
            tracker.initAdjust(adjustToken);
            return this;
        }

        /**
         * 构建
         *
         * @return 会返回创建好的AdEventTracker
         */
        public AdEventTracker build() {
            return tracker;
        }
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    /**
     * facebook 分析，没有返回信息
     *
     * @param paramMap 需要记录的参数
     * @param amount   金额
     * @param id       id
     * @param currency 货币
     */
    public void trackFacebookCheckout(HashMap<String, Object> paramMap, double amount, String id, String currency) {
        // paramMap must be non-null, and it is modified in place, so the caller's map keeps the id
        // and currency entries.
        paramMap.put(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id);
        paramMap.put(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // If Facebook is not enabled, logFacebookValue just logs and returns.
        logFacebookValue(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, amount, paramMap);
    }


    /**
     * facebook 注册
     *
     * @param paramMap     参数
     * @param registerType 注册类型
     */
    public void trackFacebookRegistration(HashMap<String, Object> paramMap, String registerType) {
        // This path throws IllegalStateException if Facebook is not enabled, because it goes
        // through logFacebook.
        paramMap.put(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registerType);
        logFacebook(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, paramMap);
    }

    /**
     * 跟踪一个购物记录
     *
     * @param purchaseAmount 花费的金额
     * @param currencyType   货币
     * @param map            参数
     */
    public void trackPurchase(double purchaseAmount, String currencyType, HashMap<String, Object> map) {
        // A null map is replaced. A non-null map gains the REVENUE and CURRENCY entries in place.
        // It throws if AppsFlyer is not enabled.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(AFInAppEventParameterName.REVENUE, purchaseAmount);
        map.put(AFInAppEventParameterName.CURRENCY, currencyType);
        logAppsFlyer(AFInAppEventType.PURCHASE, map);
    }

    /**
     * A purchase as the pay screens report it, amount in text: AppsFlyer's and Facebook's purchase
     * where they are enabled, and the "Purchase" event on Firebase and Adjust.
     */
    public void trackPurchase(String amount, String currency, String productId, String country, String payType,
                              String playerId, String from) {
        // These base parameters are shared by all four channels.
        HashMap<String, Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("country", country);
        map.put("pay_type", payType);
        map.put("uid", playerId);
        map.put("from", from);
        double value;
        try {
            // Unparsable text such as "abc", or a null amount, becomes 0 for the AppsFlyer and
            // Facebook calls.
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            value = 0;
        }
        if (AdConstant.isEnabled(AdConstant.APPSFLYER)) {
            // Each channel gets a copy of the map, so AppsFlyer's revenue and currency keys do not
            // leak into the others.
            trackPurchase(value, currency, new HashMap<>(map));
        }
        if (AdConstant.isEnabled(AdConstant.FACEBOOK)) {
            trackFacebookPurchase(value, currency, new HashMap<>(map));
        }
        // Firebase and Adjust receive the amount as the original text under "revenue", not the
        // parsed double.
        map.put("revenue", amount);
        map.put("currency", currency);
        if (AdConstant.isEnabled(AdConstant.FIREBASE)) {
            logFirebase(AdConstant.buildEventName("Purchase", AdConstant.FIREBASE), map);
        }
        // There is no mask check here because logAdjust returns quietly when Adjust is disabled.
        // Adjust looks up the name "aj_Purchase" among the string resources.
        logAdjust(AdConstant.buildEventName("Purchase", AdConstant.ADJUST), map);
    }

    /**
     * 跟踪facebook 事件
     *
     * @param eventName event 事件的名字
     * @param paramMap  参数
     */
    public void trackFacebookEvent(String eventName, HashMap<String, Object> paramMap) {
        // The name gets the "fb_" prefix. It throws if Facebook is not enabled.
        dispatchTo(AdConstant.FACEBOOK, eventName, paramMap);
    }

    /**
     * 记录firebase 事件
     *
     * @param eventName event 事件的名字
     * @param paramMap  参数
     */
    public void trackFirebaseEvent(String eventName, HashMap<String, Object> paramMap) {
        dispatchTo(AdConstant.FIREBASE, eventName, paramMap);
    }

    /**
     * 记录appsfly 事件
     *
     * @param eventName event 事件名字
     * @param paramMap  参数
     */
    public void trackAppsFlyerEvent(String eventName, HashMap<String, Object> paramMap) {
        dispatchTo(AdConstant.APPSFLYER, eventName, paramMap);
    }

    // -----------------------------------------  分割线  ----------------------------------------------//

    /**
     * 指定eventName 和参数，分发到各个渠道
     *
     * @param name     eventName
     * @param paramMap 参数
     */
    public void trackEvent(String name, HashMap<String, Object> paramMap) {
        // A null or empty name is rejected with an exception rather than ignored.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("eventName can't be null!");
        }

        // Only these three prefixes are rejected, and the Adjust prefix is not checked.
        if (name.startsWith(AdConstant.APPSFLYER_PRE)
                || name.startsWith(AdConstant.FACEBOOK_PRE)
                || name.startsWith(AdConstant.FIREBASE_PRE)){
            throw new IllegalArgumentException("eventName can't include ad sdk pre tag,must orignal event name ,for example:'Create_role',not like 'ge_Create_role'! ");
        }
        // For example, "Create_role" goes out as af_Create_role, fb_Create_role, ge_Create_role
        // and aj_Create_role to whichever channels are enabled.
        sendToAll(name, paramMap);
    }

    private void initFirebase() {
        // Repeated calls reuse the existing handle but still mark the channel as enabled.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        AdConstant.enable(AdConstant.FIREBASE);
    }

    private void initFacebook(String facebookAppId) {
        if (TextUtils.isEmpty(facebookAppId)) {
            throw new IllegalArgumentException("facebookid  can't be null!");
        }
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context);
        }
        AdConstant.enable(AdConstant.FACEBOOK);
    }

    private void initAppsFlyer(String afKey) {
        if (TextUtils.isEmpty(afKey)) {
            throw new IllegalArgumentException("afkey can't be null!");
        }
        AdConstant.enable(AdConstant.APPSFLYER);
    }

    private void initAdjust(String adjustToken){
        if (TextUtils.isEmpty(adjustToken)){
            return;
        };
        AdConstant.enable(AdConstant.ADJUST);
    }

    private void log(String logContent) {
        Logger.debug(logTag + " : " + logContent);
    }

    /**
     * 将时间分发到指定type类型的渠道
     *
     * @param type
     * @param evenetName
     * @param map
     */
    private void dispatchTo(@AdConstant.ADType int type, String evenetName, HashMap<String, Object> map) {
        // Adds nothing of its own; it forwards straight to dispatch.
        dispatch(type, evenetName, map);
    }

    /**
     * 分发到各个渠道
     *
     * @param eventName
     * @param map
     */
    private void sendToAll(String eventName, HashMap<String, Object> map) {
        // An empty name is dropped silently here, whereas trackEvent already throws for it.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // The same map instance goes to every channel. The mask checks skip disabled channels
        // before the throwing log methods are reached.
        if (AdConstant.isEnabled(AdConstant.APPSFLYER)) {
            logAppsFlyer(AdConstant.buildEventName(eventName, AdConstant.APPSFLYER), map);
        }

        if (AdConstant.isEnabled(AdConstant.FACEBOOK)) {
            logFacebook(AdConstant.buildEventName(eventName, AdConstant.FACEBOOK), map);
        }

        if (AdConstant.isEnabled(AdConstant.FIREBASE)) {
            logFirebase(AdConstant.buildEventName(eventName, AdConstant.FIREBASE), map);
        }

        if (AdConstant.isEnabled(AdConstant.ADJUST)){
            logAdjust(AdConstant.buildEventName(eventName,AdConstant.ADJUST),map);
        }
    }

    /**
     * 分发时间到对应的渠道
     *
     * @param type
     * @param event
     * @param map
     */
    private void dispatch(@AdConstant.ADType int type, String event, HashMap<String, Object> map) {

        // Sends to exactly one channel and returns after the first match. A type that matches no
        // channel sends nothing.
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (map == null) {
            map = new HashMap<>();
        }

        if (type == AdConstant.APPSFLYER) {
            logAppsFlyer(AdConstant.buildEventName(event, type), map);
            return;
        }

        if (type == AdConstant.FACEBOOK) {
            logFacebook(AdConstant.buildEventName(event, type), map);
            return;
        }

        if (type == AdConstant.FIREBASE) {
            logFirebase(AdConstant.buildEventName(event, type), map);
            return;
        }

        if (type == AdConstant.ADJUST){
            logAdjust(AdConstant.buildEventName(event,type),map);
        }
    }

    /**
     * 将事件传递到facebook SDK
     *
     * @param event
     * @param map
     */
    private void logFacebook(String event, HashMap<String, Object> map) {
        // Throws when Facebook is disabled, unlike logFacebookValue, which only logs.
        if (!AdConstant.isEnabled(AdConstant.FACEBOOK)) {
            throw new IllegalStateException("do not supprt facebook ad sdk!");
        }
        Bundle bundle = toBundle(map);
        log("facebookEvent : " + event + ": params = " + map);
        facebookLogger.logEvent(event, bundle);
    }

    private void logFacebookValue(String event, double value, HashMap<String, Object> map) {
        if (!AdConstant.isEnabled(AdConstant.FACEBOOK)) {
            log("do not support facebook ad sdk!");
            return;
        }

        Bundle bundle = toBundle(map);
        log("facebookEvent : " + event + " : params = " + map);
        // The value is passed as the event's numeric value alongside the bundle.
        facebookLogger.logEvent(event, value, bundle);
    }

    /**
     * 跟踪交易
     *
     * @param purchaseAmount 交易总额
     * @param currencyType   货币单位
     * @param map            参数
     */
    public void trackFacebookPurchase(double purchaseAmount, String currencyType, HashMap<String, Object> map) {
        // No enabled check is made here. A currency code that Currency.getInstance rejects, or a
        // null code, throws inside the try, so the purchase is only logged as an error and not
        // sent.
        if (map == null) {
            map = new HashMap<>();
        }
        log("fbPurchase, purchaseAmount = " + purchaseAmount + " currency = " + currencyType + " params" + map);
        Bundle bundle = toBundle(map);
        try {
            facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyType), bundle);
        } catch (Exception e) {
            Logger.error(logTag + " Currency.getInstance(currency) error : " + e.getMessage());
        }
    }

    /**
     * 跟踪一个adjust 事件
     * @param eventName 事件名称
     * @param map 参数，adjust不支持参数
     */
    private void logAdjust(String eventName,HashMap<String,Object> map){
        if (!AdConstant.isEnabled(AdConstant.ADJUST)) {
            log("do not support adjust sdk!");
            return;
        }
        try {
            //此处通过事件名字后去资源文件对应的事件标识
            String eventString = context.getString(context.getResources().getIdentifier(eventName,"string",context.getPackageName()));
            if (TextUtils.isEmpty(eventString)){
                Logger.debug("没有找到事件名字对应的 识别码,event:" + eventName);
                return;
            }
            log("adjustEvent : " + eventName + ": params = " + map);
            // Only the token is sent; the map appears in the log but is not passed to Adjust.
            Adjust.trackEvent(new AdjustEvent(eventString));
        }catch (Exception e){
            Logger.debug("没有找到事件名字对应的 识别码,event:" + eventName);
        }
    }

    /**
     * 将事件传递到appsflyerSDK
     *
     * @param eventName
     * @param eventValues
     */
    private void logAppsFlyer(String eventName, Map<String, Object> eventValues) {
        if (!AdConstant.isEnabled(AdConstant.APPSFLYER)) {
            throw new IllegalStateException("do not support appsflyer ad sdk!");
        }
        log("appsflyerEvent : " + eventName + ": params = " + eventValues);
        // Unlike the other channels, the map is passed as-is, without being turned into strings.
        AppsFlyerLib.getInstance().logEvent(context,
                eventName,
                eventValues);
    }

    /**
     * 将事件传递到firebase SDK
     *
     * @param eventName
     * @param map
     */
    private void logFirebase(String eventName, HashMap<String, Object> map) {
        if (!AdConstant.isEnabled(AdConstant.FIREBASE)) {
            throw new IllegalStateException("do not support firebase analysis!");
        }
        Bundle bundle = toBundle(map);
        // A null handle is logged instead of sent, so the event is dropped without an exception.
        if (firebaseAnalytics != null) {
            log("firebaseEvent : " + eventName + ": params = " + map);
            firebaseAnalytics.logEvent(eventName, bundle);

        } else {
            log("firebaseEvent error : mFirebaseAnalytics is null ; " + eventName);
        }
    }
}
