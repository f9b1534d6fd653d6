/*
 * Two modes share one layout, picked once from the arguments in initData: the login choices, or a
 * list of the session account's players. In choice mode each button starts its own flow: guest and
 * third-party logins go to the server through AccountCallback, which passes the account to
 * LoginHelper.onAccount or reports the failure, while phone login and guest recovery open further
 * pages. In player mode the type buttons get no listeners and are hidden, and picking a row logs
 * that player in through LoginHelper.
 */
package com.tortatix.easdk_lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.tortatix.easdk_lib.ui.view.LoginCareerView;
import com.tortatix.easdk_lib.utils.ConvertUtil;
import com.tortatix.oversea.login.LoginListener;
import com.tortatix.oversea.login.LoginType;
import com.tortatix.oversea.login.ThirdLoginInfo;
import com.tortatix.oversea.login.ThirdPartyLogin;

import java.util.List;

/**
 * The login screen: the login types (guest "ge", phone "au", Facebook "fb", Google "google") and
 * the recovery of a guest account (FragmentFindGuest);
 * with the argument ea_choose_player, the players of the session's account to choose from.
 * Back cancels the login.
 */
public class FragmentStartLogin extends BaseFragment {
    @ViewMapping(str_ID = "ea_start_login_title", type = "id")
    private TextView titleView;
    @ViewMapping(str_ID = "ea_start_login_types", type = "id")
    private LinearLayout typesLayout;
    @ViewMapping(str_ID = "ea_start_login_guest", type = "id")
    private Button guestButton;
    @ViewMapping(str_ID = "ea_start_login_phone", type = "id")
    private Button phoneButton;
    @ViewMapping(str_ID = "ea_start_login_fb", type = "id")
    private Button fbButton;
    @ViewMapping(str_ID = "ea_start_login_google", type = "id")
    private Button googleButton;
    @ViewMapping(str_ID = "ea_start_login_find_guest", type = "id")
    private Button findGuestButton;
    @ViewMapping(str_ID = "ea_start_login_players", type = "id")
    private LinearLayout playersLayout;

    private boolean choosePlayer;

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Missing arguments or a missing key both mean the normal login choices.
        choosePlayer = bundle != null && bundle.getBoolean(LoginHelper.EXTRA_CHOOSE_PLAYER);
    }

    @Override
    protected View createView(View parent) {
        View root = activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_start_login"), null);
        ViewInjector.inject(this, root);
        if (choosePlayer) {
            // Player mode reads getCommonLoginBean, not getCurrentLoginBean as other pages do, and
            // its player list must be non-null.
            showPlayers(SdkCore.getInstance().getCommonLoginBean());
        } else {
            guestButton.setOnClickListener(v -> guestLogin());
            phoneButton.setOnClickListener(v -> {
                // Both flags are set explicitly so the phone page does a plain login followed by
                // the usual account handling.
                Bundle bundle = new Bundle();
                bundle.putBoolean("ea_bind", false);
                bundle.putBoolean("ea_need_login", true);
                openPage(FragmentPhoneLogin.class, bundle);
            });
            fbButton.setOnClickListener(v -> thirdLogin(LoginType.FB));
            googleButton.setOnClickListener(v -> thirdLogin(LoginType.Google));
            // Recovery opens with no arguments.
            findGuestButton.setOnClickListener(v -> openPage(FragmentFindGuest.class, null));
        }
        return root;
    }

    private void showPlayers(final CommonLoginBean account) {
        // The title and the visible section are switched here; both sections come from the same
        // layout.
        titleView.setText(ResourceHelper.getString(activity, "ea_lib_choose_player_text"));
        typesLayout.setVisibility(View.GONE);
        playersLayout.setVisibility(View.VISIBLE);
        final List<PlayerBean> players = account.getPlayerList();
        for (int i = 0; i < players.size(); i++) {
            LoginCareerView row = new LoginCareerView(activity);
            // Each row gets its index, and the click handler uses the reported position to index
            // the same list, so with three players rows 0, 1 and 2 log in the first, second and
            // third.
            row.setData(players.get(i), i);
            row.setOnClickItemListener(position -> LoginHelper.loginPlayer(activity, account, players.get(position)));
            playersLayout.addView(row);
        }
    }

    private void guestLogin() {
        // No client data is sent; the server's answer goes through the shared AccountCallback like
        // a third-party login.
        ApiService.guestLogin(activity).subscribe(new AccountCallback());
    }

    /**
     * The provider's sign-in, then the server's login with its result; the provider's cancel and
     * error end the login.
     */
    private void thirdLogin(final LoginType type) {
        try {
            // Only errors thrown while the sign-in starts are caught here; ones the provider
            // reports later arrive through onError.
            startThirdLogin(type);
        } catch (RuntimeException e) {
            // a provider that can't start (its SDK not set up) fails the login as its errors do
            LoginHelper.onLoginFail(activity, ResourceHelper.getString(activity, ConvertUtil.getFailHintStrId(type)));
        }
    }

    private void startThirdLogin(final LoginType type) {
        ThirdPartyLogin.getInstance().login(activity, type, new LoginListener() {
            @Override
            public void onSuccess(ThirdLoginInfo info) {
                // The provider's id, token, name, email and avatar go to the server with the type
                // converted by ConvertUtil; the login ends on the server's answer.
                ApiService.thirdLogin(activity, ConvertUtil.getServerType(type), info.getThirdId(), info.getThirdToken(),
                        info.getThirdName(), info.getThirdEmail(), info.getThirdAvatar()).subscribe(new AccountCallback());
            }

            @Override
            public void onCancel() {
                // A cancel shows the type's own hint, then ends the login as cancelled rather than
                // failed.
                ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, ConvertUtil.getCancelHintStrId(type)));
                LoginHelper.onLoginCancel(activity);
            }

            @Override
            public void onError(Throwable e) {
                LoginHelper.onLoginFail(activity, ResourceHelper.getString(activity, ConvertUtil.getFailHintStrId(type)));
            }
        });
    }

    /** The server's answer to an account login. */
    private class AccountCallback extends ServerCallback {
        AccountCallback() {
            super(activity);
        }

        @Override
        protected boolean isShowLoading() {
            // A loading indicator is requested while the login request runs.
            return true;
        }

        @Override
        protected void onSuccess(Object account) {
            LoginHelper.onAccount((BaseActivity) activity, (CommonLoginBean) account);
        }

        @Override
        protected void onError(int code, String msg) {
            // The server's message is passed on as the failure text.
            LoginHelper.onLoginFail(activity, msg);
        }

        @Override
        protected String getTag() {
            // Tagged with the activity's string, as ServerTask does with its context.
            return activity.toString();
        }
    }

    @Override
    public void onBackPressed() {
        // System back ends the login as cancelled, the same outcome as a provider cancel.
        LoginHelper.onLoginCancel(activity);
    }
}
