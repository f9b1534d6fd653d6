/*
 * Declares the server's endpoints as Retrofit POSTs whose paths are relative to the base URL that
 * SdkRetrofit gives, so "sdk/config" lands under it. Most methods are form-encoded and send each
 * @Field under the name the server reads. sdkConfig, guestLogin and locationList send no fields at
 * all. Each returns an RxJava Observable of the server's BaseResult envelope, typed with the bean
 * built from the response body; ApiService wraps them with one shared instance.
 */
package com.tortatix.easdk_lib.net;

import com.tortatix.easdk_base.bean.OrderBeanList;
import com.tortatix.easdk_base.bean.UpLoadAvatarBean;
import com.tortatix.easdk_base.net.bean.BaseResult;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.ConfirmOrderBean;
import com.tortatix.easdk_lib.bean.CreateOrderBean;
import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The SDK server's endpoints. */
public interface SdkApi {
    @POST("sdk/config")
    Observable<BaseResult<SdkConfigBean>> sdkConfig();

    @FormUrlEncoded
    @POST("account/find_guest")
    Observable<BaseResult<CommonLoginBean>> findGuest(@Field("player_id") String playerId, @Field("recover_code") String code);

    /**
     * token and player_id together name the account; Retrofit form-encodes both, so characters
     * such as + or & in a token reach the server intact.
     */
    @FormUrlEncoded
    @POST("account/delete")
    Observable<BaseResult<Object>> deleteAccount(@Field("token") String token, @Field("player_id") String playerId);

    /**
     * source is sent as given (LoginHelper passes "user"). The result's player id and token are
     * what LoginHelper hands to the game's login callback.
     */
    @FormUrlEncoded
    @POST("player/login")
    Observable<BaseResult<PlayerLoginResultBean>> playerLogin(@Field("login_id") String loginId, @Field("login_type") String loginType,
                                                              @Field("player_id") String playerId, @Field("token") String token,
                                                              @Field("source") String source);

    /** An order for the product; the fields differ by pay type (store or WeChat). */
    @FormUrlEncoded
    @POST("order/create")
    Observable<BaseResult<CreateOrderBean>> createOrder(@FieldMap Map<String, String> fields);

    /** The store's receipt of a paid order; the answer says which ad events to log. */
    @FormUrlEncoded
    @POST("order/receipt")
    Observable<BaseResult<GoogleConfirmOrderBean>> submitReceipt(@FieldMap Map<String, String> fields);

    /**
     * Unlike createOrder and submitReceipt, it sends fixed named fields rather than a map.
     */
    @FormUrlEncoded
    @POST("order/confirm")
    Observable<BaseResult<ConfirmOrderBean>> confirmOrder(@Field("player_id") String playerId, @Field("role_id") String roleId,
                                                          @Field("server_id") String serverId, @Field("order_id") String orderId,
                                                          @Field("pay_type") String payType);

    /**
     * Returns the whole account, which AccountInfoTask stores as the session's login account.
     */
    @FormUrlEncoded
    @POST("account/info")
    Observable<BaseResult<CommonLoginBean>> accountInfo(@Field("login_id") String loginId, @Field("token") String token);

    /**
     * Retrofit leaves a null avatar or username out of the form rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("account/update_info")
    Observable<BaseResult<CommonLoginBean>> updateInfo(@Field("login_id") String loginId, @Field("token") String token,
                                                       @Field("avatar") String avatar, @Field("username") String username);

    /** Each file goes as a field of its key, Base64. */
    @FormUrlEncoded
    @POST("account/upload_avatar")
    Observable<BaseResult<UpLoadAvatarBean>> uploadAvatar(@Field("login_id") String loginId, @Field("token") String token,
                                                          @FieldMap Map<String, String> files);

    @FormUrlEncoded
    @POST("account/set_password")
    Observable<BaseResult<Object>> setPassword(@Field("login_id") String loginId, @Field("token") String token,
                                               @Field("password") String password);

    /**
     * Declared to return the account, though ApiService.changePhone hands it on as
     * BaseResult<Object>.
     */
    @FormUrlEncoded
    @POST("account/change_phone")
    Observable<BaseResult<CommonLoginBean>> changePhone(@Field("login_id") String loginId, @Field("token") String token,
                                                        @Field("phone") String phone, @Field("prefix") String prefix,
                                                        @Field("code") String code);

    /**
     * Keyed by player id, unlike accountInfo, which is keyed by login id.
     */
    @FormUrlEncoded
    @POST("account/refresh")
    Observable<BaseResult<CommonLoginBean>> refreshLogin(@Field("player_id") String playerId, @Field("token") String token);

    /**
     * The game's server and role ids go under game_server_id and game_role_id, the same names
     * reportRole uses.
     */
    @FormUrlEncoded
    @POST("order/list")
    Observable<BaseResult<OrderBeanList>> orderList(@Field("player_id") String playerId, @Field("page_size") String pageSize,
                                                    @Field("game_server_id") String serverId, @Field("game_role_id") String roleId,
                                                    @Field("order_type") String orderType, @Field("extra") String extra);

    /**
     * Sends no fields: the request carries only SdkRetrofit's header, and the answer is parsed as
     * an account.
     */
    @POST("account/guest")
    Observable<BaseResult<CommonLoginBean>> guestLogin();

    /**
     * Only asks for a code; the login itself is phoneLogin, which sends the same phone and prefix
     * back together with the code.
     */
    @FormUrlEncoded
    @POST("account/phone_code")
    Observable<BaseResult<Object>> phoneCode(@Field("phone") String phone, @Field("prefix") String prefix);

    @FormUrlEncoded
    @POST("account/phone_login")
    Observable<BaseResult<CommonLoginBean>> phoneLogin(@Field("phone") String phone, @Field("prefix") String prefix,
                                                       @Field("code") String code);

    /**
     * login_id, login_type and token name the logged-in account that the phone is bound to.
     */
    @FormUrlEncoded
    @POST("account/bind_phone")
    Observable<BaseResult<CommonLoginBean>> bindPhone(@Field("login_id") String loginId, @Field("login_type") String loginType,
                                                      @Field("token") String token, @Field("phone") String phone,
                                                      @Field("prefix") String prefix, @Field("code") String code);

    /**
     * Retrofit leaves a null third_name, third_email or third_avatar out of the form.
     */
    @FormUrlEncoded
    @POST("account/third_login")
    Observable<BaseResult<CommonLoginBean>> thirdLogin(@Field("third_type") String thirdType, @Field("third_id") String thirdId,
                                                       @Field("third_token") String thirdToken, @Field("third_name") String thirdName,
                                                       @Field("third_email") String thirdEmail, @Field("third_avatar") String thirdAvatar);

    /**
     * Sends the same third_* fields as thirdLogin plus google_id, with the logged-in account's
     * login_id, login_type and token in front.
     */
    @FormUrlEncoded
    @POST("account/bind_third")
    Observable<BaseResult<CommonLoginBean>> bindThird(@Field("login_id") String loginId, @Field("login_type") String loginType,
                                                      @Field("token") String token, @Field("third_id") String thirdId,
                                                      @Field("third_type") String thirdType, @Field("third_token") String thirdToken,
                                                      @Field("third_name") String thirdName, @Field("third_email") String thirdEmail,
                                                      @Field("google_id") String googleId, @Field("third_avatar") String thirdAvatar);

    /**
     * Like sdkConfig, this is a POST with no form fields.
     */
    @POST("sdk/location_list")
    Observable<BaseResult<LocationListBean>> locationList();

    @FormUrlEncoded
    @POST("role/report")
    Observable<BaseResult<Object>> reportRole(@Field("player_id") String playerId, @Field("game_server_id") String serverId,
                                              @Field("game_server_name") String serverName, @Field("game_role_id") String roleId,
                                              @Field("game_role_name") String roleName, @Field("level") String level,
                                              @Field("vip") String vip);
}
