package com.tortatix.easdk_lib.net.callback;

import android.content.Context;

import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;

/** Observer of a player login: onLoginResult keeps the logged-in player in the session. */
public abstract class PlayerLoginCallback extends ServerCallback {
    public PlayerLoginCallback(Context context) {
        super(context);
    }

    /**
     * Overrides call super first, so the session holds the player before their own steps run.
     */
    protected void onLoginResult(PlayerLoginResultBean result) {
        SdkCore.getInstance().setPlayerLoginResult(result);
    }
}
