package com.tortatix.easdk_lib.ea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.ui.view.FloatWindowParams;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.PlayerLoginCallback;
import com.tortatix.easdk_lib.ui.ActivityFunctionTab;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;

/**
 * The login's last steps, whatever the login type: the account the server gave, the player login,
 * then the result handed on (session, float window, the game's login callback); and the logout.
 */
public final class LoginHelper {
    /** FragmentStartLogin's argument: list the players of the session's account to choose from. */
    public static final String EXTRA_CHOOSE_PLAYER = "ea_choose_player";

    private LoginHelper() {
    }

    /**
     * An account that a login gave: it becomes the session's account; its only player logs in at
     * once, several players are listed on the login screen to choose from.
     */
    public static void onAccount(BaseActivity activity, CommonLoginBean account) {
        // All three session slots take this account; onLoginSuccess later looks in the current one
        // for the player's account.
        SdkCore core = SdkCore.getInstance();
        core.setCommonLoginBean(account);
        core.setLastLoginBean(account);
        core.setCurrentLoginBean(account);
        // No player: the login fails with an empty message, so no toast shows, the game gets
        // onLoginFail and the screen closes.
        if (account.getPlayerList() == null || account.getPlayerList().isEmpty()) {
            onLoginFail(activity, "");
        } else if (account.getPlayerList().size() == 1) {
            // A single player skips the choosing screen.
            loginPlayer(activity, account, account.getPlayerList().get(0));
        } else {
            // With this flag, FragmentStartLogin lists the players to choose from.
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_CHOOSE_PLAYER, true);
            activity.switchFragment(FragmentStartLogin.class, bundle, BaseActivity.MODE_REPLACE);
        }
    }

    /** Logs the account's player in; the login screen closes when the game has the result. */
    public static void loginPlayer(final Activity activity, CommonLoginBean account, PlayerBean player) {
        // The source is always "user" here; AccountApi.loginPlayer lets the caller pick it.
        ApiService.playerLogin(activity, account.getLoginId(), account.getLoginType(), player.getPlayerId(), account.getToken(), "user")
                .subscribe(new PlayerLoginCallback(activity) {
                    @Override
                    protected void onLoginResult(PlayerLoginResultBean result) {
                        // The order matters: the player goes into the session, then the account
                        // and the game's callback are set up, and only then does the login screen
                        // close.
                        super.onLoginResult(result);
                        onLoginSuccess(result);
                        activity.finish();
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        // The player/login endpoint declares PlayerLoginResultBean, so this cast
                        // matches what the server's answer is parsed into.
                        onLoginResult((PlayerLoginResultBean) result);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Any error ends the login: a toast of the message if there is one, the
                        // game's onLoginFail, and the screen closes.
                        onLoginFail(activity, msg);
                    }

                    @Override
                    protected String getTag() {
                        return activity.toString();
                    }
                });
    }

    /**
     * A player is logged in: the account that holds the player is the session's, the float window
     * shows on the game's screen and the game gets the player's id and token.
     */
    public static void onLoginSuccess(PlayerLoginResultBean result) {
        SdkCore core = SdkCore.getInstance();
        core.setPlayerLoginResult(result);
        // The current account may not hold the logged-in player, or may be null; then the account
        // from getPlayerLoginBean is used.
        CommonLoginBean account = holderOf(core.getCurrentLoginBean(), result.getPlayerId());
        if (account == null) {
            account = core.getPlayerLoginBean();
        }
        core.setLoginBean(account);
        // The ball goes on the platform's activity, the game's screen, not on the login screen,
        // which closes next.
        showFloatWindow(EASdkPlatform.getInstance().getActivity());
        IEASdkAPICallback.ISdkLoginCallback callback = core.getLoginCallback();
        // A game without a login callback still gets the session and the ball.
        if (callback != null) {
            callback.onLoginSuccess(result.getPlayerId(), result.getToken());
        }
    }

    private static CommonLoginBean holderOf(CommonLoginBean account, String playerId) {
        // Null when there is no account or it has no player with that id.
        return account != null && account.getPlayerById(playerId) != null ? account : null;
    }

    /** The login failed: the server's message (if any), the game's onLoginFail, the screen closes. */
    public static void onLoginFail(Activity activity, String msg) {
        Logger.error("LoginHelper login failed: " + msg);
        // A null or empty message is only logged; the empty message from onAccount leaves no
        // toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastManager.getInstance(activity).makeCommonToast(msg);
        }
        if (SdkCore.getInstance().getLoginCallback() != null) {
            SdkCore.getInstance().getLoginCallback().onLoginFail();
        }
        activity.finish();
    }

    /** The player left the login: the game's onLoginCancel, the screen closes. */
    public static void onLoginCancel(Activity activity) {
        if (SdkCore.getInstance().getLoginCallback() != null) {
            SdkCore.getInstance().getLoginCallback().onLoginCancel();
        }
        activity.finish();
    }

    /** The float ball on the game's screen; a tap opens the user center. */
    private static void showFloatWindow(final Activity activity) {
        // No ball when the platform has no activity or that activity is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FloatWindow floatWindow = FloatWindow.getInstance();
        floatWindow.showFloatWindow(activity, FloatWindowParams.LeftMid);
        floatWindow.addOnClickListener(new FloatWindow.OnClickListener() {
            @Override
            public void click() {
                // the user center; it shows the ball again when it closes
                activity.startActivity(new Intent(activity, ActivityFunctionTab.class));
            }
        });
    }

    /** Logout (the game's, the user center's, after an account deletion): session, float window, callback. */
    public static void logout() {
        SdkCore core = SdkCore.getInstance();
        // Cleared first, so onLogoutSuccess runs after the session is gone.
        core.clearSession();
        FloatWindow.getInstance().hideFloatWindow();
        // Without a logout callback, the session and the ball still go.
        if (core.getLogoutCallback() != null) {
            core.getLogoutCallback().onLogoutSuccess();
        }
    }
}
