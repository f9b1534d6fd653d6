/*
 * Forwards each account call, unchanged, to the ApiService method with the same arguments. The
 * calls therefore share its one client, run their requests on the io scheduler and deliver results
 * on the main thread. Callers subscribe to the Observable they get back.
 */
package com.tortatix.easdk_lib.net;

import android.content.Context;

import com.tortatix.easdk_base.net.bean.BaseResult;

import io.reactivex.Observable;

/** The account calls under the names that the bind and phone screens use; they go through ApiService. */
public final class AccountApi {
    private AccountApi() {
    }

    public static Observable<BaseResult<Object>> getLocationList(Context context) {
        return ApiService.getLocationList(context);
    }

    public static Observable<BaseResult<Object>> loginPlayer(Context context, String loginId, String loginType, String playerId,
                                                             String token, String source) {
        // source is sent as the form field "source" exactly as given; LoginHelper's own player
        // login passes "user".
        return ApiService.playerLogin(context, loginId, loginType, playerId, token, source);
    }

    /**
     * The arguments follow ApiService.bindThird's order, with thirdId before thirdType, which is
     * not thirdLogin's order; swapping them sends each value under the other's field.
     */
    public static Observable<BaseResult<Object>> bindThirdAccount(Context context, String loginId, String loginType, String token,
                                                                  String thirdId, String thirdType, String thirdToken,
                                                                  String thirdName, String thirdEmail, String googleId,
                                                                  String thirdAvatar) {
        return ApiService.bindThird(context, loginId, loginType, token, thirdId, thirdType, thirdToken, thirdName, thirdEmail,
                googleId, thirdAvatar);
    }

    public static Observable<BaseResult<Object>> refreshLoginInfo(Context context, String playerId, String token) {
        return ApiService.refreshLoginInfo(context, playerId, token);
    }
}
