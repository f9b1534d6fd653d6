/*
 * Wraps the SdkApi endpoints for the screens. Each method gets the process-wide client from
 * api(context), makes the endpoint's Observable and passes it through schedule, which moves the
 * request onto the io scheduler and its result onto the Android main thread. Callers subscribe to
 * what they get back and handle the BaseResult there; deleteAccount alone subscribes for its
 * caller, with the DataObserver it is given. The client is built lazily, once, under the class
 * lock, so the first context passed in decides where its base URL and header come from.
 */
package com.tortatix.easdk_lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_base.net.observer.DataObserver;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Calls to the SDK's server. Requests run on the io scheduler; results come on the main thread.
 */
public final class ApiService {
    /**
     * MAIN_THREAD uses this handler's post as an Executor. observeOn(MAIN_THREAD) therefore turns
     * each onNext, onError and onComplete into a message on the main looper, which is what lets
     * observers touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN_THREAD = Schedulers.from(MAIN::post);
    /**
     * Null until the first api call; it is only read and written inside the synchronized api
     * method.
     */
    private static SdkApi api;

    private ApiService() {
    }

    /**
     * One client for the process (its base URL and header come from the app's context); its calls
     * run where they are subscribed (PayRequest's synchronous calls use it as it is).
     */
    public static synchronized SdkApi api(Context context) {
        // Built on the first call only. Later calls return the same client whatever context they
        // pass, and SdkRetrofit keeps the first context's application context for the base URL and
        // the header.
        if (api == null) {
            api = SdkRetrofit.create(context).create(SdkApi.class);
        }
        return api;
    }

    @SuppressWarnings("unchecked")
    private static <T> Observable<BaseResult<T>> schedule(Observable<?> observable) {
        // subscribeOn moves the subscription, and with it the request, to an io thread; observeOn
        // hands each result back on the main thread. The cast is unchecked: T is whatever the
        // caller's return type says, while the body keeps the type SdkApi parses it as. For
        // example, guestLogin returns BaseResult<Object> but its body is a CommonLoginBean.
        return (Observable<BaseResult<T>>) observable.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
    }

    public static Observable<BaseResult<SdkConfigBean>> getSdkConfig(Context context) {
        return schedule(api(context).sdkConfig());
    }

    public static Observable<BaseResult<Object>> findGuestAccount(Context context, String playerId, String recoverCode) {
        return schedule(api(context).findGuest(playerId, recoverCode));
    }

    public static void deleteAccount(Context context, String token, String playerId, DataObserver<Object> observer) {
        // The explicit type argument is needed because there is no assignment for Java to infer T
        // from. The call subscribes at once, so the request starts here and its result reaches
        // observer on the main thread.
        ApiService.<Object>schedule(api(context).deleteAccount(token, playerId)).subscribe(observer);
    }

    public static Observable<BaseResult<Object>> playerLogin(Context context, String loginId, String loginType, String playerId,
                                                             String token, String source) {
        return schedule(api(context).playerLogin(loginId, loginType, playerId, token, source));
    }

    public static Observable<BaseResult<CreateOrderBean>> createOrder(Context context, Map<String, String> fields) {
        return schedule(api(context).createOrder(fields));
    }

    public static Observable<BaseResult<GoogleConfirmOrderBean>> submitReceipt(Context context, Map<String, String> fields) {
        return schedule(api(context).submitReceipt(fields));
    }

    public static Observable<BaseResult<CommonLoginBean>> accountInfo(Context context, String loginId, String token) {
        return schedule(api(context).accountInfo(loginId, token));
    }

    public static Observable<BaseResult<CommonLoginBean>> updateInfo(Context context, String loginId, String token,
                                                                     String avatar, String username) {
        return schedule(api(context).updateInfo(loginId, token, avatar, username));
    }

    public static Observable<BaseResult<UpLoadAvatarBean>> uploadAvatar(Context context, String loginId, String token,
                                                                        Map<String, String> files) {
        return schedule(api(context).uploadAvatar(loginId, token, files));
    }

    public static Observable<BaseResult<Object>> setPassword(Context context, String loginId, String token, String password) {
        return schedule(api(context).setPassword(loginId, token, password));
    }

    /** Moves the phone account to another number (with the code sent to it). */
    public static Observable<BaseResult<Object>> changePhone(Context context, String loginId, String token, String phone,
                                                             String prefix, String code) {
        return schedule(api(context).changePhone(loginId, token, phone, prefix, code));
    }

    /** The logged-in player's account as the server has it now. */
    public static Observable<BaseResult<Object>> refreshLoginInfo(Context context, String playerId, String token) {
        return schedule(api(context).refreshLogin(playerId, token));
    }

    public static Observable<BaseResult<OrderBeanList>> orderList(Context context, String playerId, String pageSize, String serverId,
                                                                  String roleId, String orderType, String extra) {
        // Every argument, page size included, is a string and goes out as a form field; serverId
        // and roleId go as game_server_id and game_role_id.
        return schedule(api(context).orderList(playerId, pageSize, serverId, roleId, orderType, extra));
    }

    public static Observable<BaseResult<Object>> guestLogin(Context context) {
        // Takes no arguments: the request carries only the per-request header that SdkRetrofit
        // adds.
        return schedule(api(context).guestLogin());
    }

    /** Asks the server to send a login code to the phone. */
    public static Observable<BaseResult<Object>> sendPhoneCode(Context context, String phone, String prefix) {
        return schedule(api(context).phoneCode(phone, prefix));
    }

    public static Observable<BaseResult<Object>> phoneLogin(Context context, String phone, String prefix, String code) {
        // Completes the login that sendPhoneCode starts; code is the code sent to that phone and
        // prefix.
        return schedule(api(context).phoneLogin(phone, prefix, code));
    }

    /** Binds the phone to the logged-in account; the answer is the account with the phone. */
    public static Observable<BaseResult<Object>> bindPhone(Context context, String loginId, String loginType, String token,
                                                           String phone, String prefix, String code) {
        return schedule(api(context).bindPhone(loginId, loginType, token, phone, prefix, code));
    }

    public static Observable<BaseResult<Object>> thirdLogin(Context context, String thirdType, String thirdId, String thirdToken,
                                                            String thirdName, String thirdEmail, String thirdAvatar) {
        return schedule(api(context).thirdLogin(thirdType, thirdId, thirdToken, thirdName, thirdEmail, thirdAvatar));
    }

    public static Observable<BaseResult<Object>> bindThird(Context context, String loginId, String loginType, String token,
                                                           String thirdId, String thirdType, String thirdToken, String thirdName,
                                                           String thirdEmail, String googleId, String thirdAvatar) {
        return schedule(api(context).bindThird(loginId, loginType, token, thirdId, thirdType, thirdToken, thirdName, thirdEmail,
                googleId, thirdAvatar));
    }

    public static Observable<BaseResult<Object>> getLocationList(Context context) {
        // Typed as BaseResult<Object> here, but the body is still the LocationListBean that SdkApi
        // declares.
        return schedule(api(context).locationList());
    }

    /** The role that the game entered, for the player that is logged in. */
    public static Observable<BaseResult<Object>> reportRole(Context context, String playerId, String serverId, String serverName,
                                                            String roleId, String roleName, String level, String vip) {
        // level and vip are strings, so a caller converts numbers before the call; each value goes
        // out as its own form field.
        return schedule(api(context).reportRole(playerId, serverId, serverName, roleId, roleName, level, vip));
    }
}
