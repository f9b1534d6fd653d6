/*
 * Builds the current player's profile for the web page from state held by SdkCore and returns it
 * as JSON through the callback. The app id is always set. Player id, login type and role fields
 * are copied only from the login result, login bean and role info that are present. Fields whose
 * source is absent keep JsUserInfo's defaults.
 */
package com.tortatix.easdk_lib.activity.jsaction;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_base.utils.JsonUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.activity.bean.JsResultBean;
import com.tortatix.easdk_lib.activity.bean.JsUserInfo;
import com.tortatix.easdk_lib.activity.handler.JsHandler;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;

/**
 * 获取用户信息
 */
public class GetUserInfoAction implements JsAction {

    @Override
    public void run(Context context, String jsStr, ResultCallBack resultCallBack, @Nullable JsHandler jsHandler) {
        //获取单个的用户信息
        JsUserInfo jsUserInfo = new JsUserInfo();
        // String.valueOf turns the app id into text, so an id of 1001 is sent as "1001".
        jsUserInfo.setAppId(String.valueOf(SdkCore.getInstance().getAppId()));

        PlayerLoginResultBean loginResultBean = SdkCore.getInstance().getPlayerLoginResult();
        // Each source is checked on its own. Before login or before a role is set, the JSON still
        // goes out with just the fields that are known.
        if (loginResultBean != null) {
            jsUserInfo.setUid(loginResultBean.getPlayerId());
        }
        CommonLoginBean commonLoginBean = SdkCore.getInstance().getCommonLoginBean();
        if (commonLoginBean != null){
            jsUserInfo.setLoginType(commonLoginBean.getLoginType());
        }

        // Role id, server id, VIP and level all come from the same role info object, so they stay
        // consistent with one another.
        RoleInfoBean  roleInfoBean = SdkCore.getInstance().getRoleInfo();
        if (roleInfoBean != null) {
            jsUserInfo.setRoleId(roleInfoBean.getGameRoleId());
            jsUserInfo.setServerId(roleInfoBean.getGameServerId());
            jsUserInfo.setVip(roleInfoBean.getVip());
            jsUserInfo.setLevel(roleInfoBean.getLevel());
        }

        // The profile is wrapped with code 0 and an empty message, serialised, logged and then
        // handed to the callback.
        JsResultBean resultBean = new JsResultBean(0, "", jsUserInfo);
        String jsonStr = JsonUtils.toJson(resultBean);

        Logger.log("-Action- result json = " + jsonStr);
        resultCallBack.onResult(jsonStr);
    }
}
