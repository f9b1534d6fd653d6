package com.tortatix.easdk_lib;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.cache.SpCache;

/**
 * The SDK's one session: the configuration that init sets (game, pay kind, the server's SDK
 * config) and the logged-in account, player and role.
 */
public final class SdkCore {
    /**
     * volatile for the double-checked lock in getInstance.
     */
    private static volatile SdkCore instance;

    private int gameId;
    private int appId;
    /**
     * Google until configure runs, so sdkPay before init goes to the store.
     */
    private PayKind payKind = PayKind.Google;
    private SdkConfigBean sdkConfig;
    /**
     * Only setSdkConfig sets it, and nothing here clears it; clearSession keeps it.
     */
    private boolean initialized;

    private CommonLoginBean loginBean;
    /**
     * clearSession does not clear this one, so getPlayerLoginBean can still return it after
     * logout.
     */
    private CommonLoginBean lastLoginBean;
    private CommonLoginBean currentLoginBean;
    private PlayerLoginResultBean playerLoginResult;
    private RoleInfoBean roleInfo;
    private PrivacyStateBean privacyState;
    private IEASdkAPICallback.ISdkLoginCallback loginCallback;
    private IEASdkAPICallback.ISdkLogoutCallback logoutCallback;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    /** Reads the game's ids from the app's resources (game_id, app_id) and keeps the pay kind. */
    void configure(Context context, PayKind kind) {
        // A missing, blank or non-numeric id becomes 0.
        gameId = parse(ResourceHelper.getString(context, "game_id"));
        appId = parse(ResourceHelper.getString(context, "app_id"));
        payKind = kind;
    }

    /**
     * Null, non-numeric and out-of-range values all give 0 instead of throwing. For example, " 12
     * " gives 12 and "abc" gives 0.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Takes the server's SDK config and stores the URLs that screens read from the cache. */
    void setSdkConfig(Context context, SdkConfigBean config) {
        sdkConfig = config;
        // An empty customer service URL keeps the stored one. The other two values are always
        // overwritten.
        if (!TextUtils.isEmpty(config.getUrlCustomerService())) {
            SpCache.saveCustomServiceUrl(context, config.getUrlCustomerService());
        }
        SpCache.saveAgreement(context, config.getUserCenterPrivacyUrl());
        SpCache.saveAnnouncementUrl(context, config.getAnnouncementUrl());
        // Set last, so isInitialized turns true only once the URLs are stored.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getGameId() {
        return gameId;
    }

    public int getAppId() {
        return appId;
    }

    public PayKind getPayKind() {
        return payKind;
    }

    public SdkConfigBean getSdkConfig() {
        return sdkConfig;
    }

    public String getAccountHelp() {
        // Returns "" before init.
        return sdkConfig == null ? "" : sdkConfig.getHelpPageUrl();
    }

    public boolean isHelpTabEnabled() {
        // The help tab needs a customer service URL in the server's config.
        return sdkConfig != null && !TextUtils.isEmpty(sdkConfig.getUrlCustomerService());
    }

    public boolean isUseProductCurrency() {
        return sdkConfig != null && sdkConfig.isPullCurrencyKg();
    }

    public CommonLoginBean getLoginBean() {
        return loginBean;
    }

    /** The session's account; a changed or reloaded one is the current account of the binds too. */
    public void setLoginBean(CommonLoginBean bean) {
        // Both fields point to the same object, so setLoginType changes it through either one.
        loginBean = bean;
        currentLoginBean = bean;
    }

    /** The current account under its other name (find-guest sets it, the bind works on it). */
    public CommonLoginBean getCommonLoginBean() {
        return currentLoginBean;
    }

    public void setCommonLoginBean(CommonLoginBean bean) {
        currentLoginBean = bean;
    }

    public void setLastLoginBean(CommonLoginBean bean) {
        lastLoginBean = bean;
    }

    public CommonLoginBean getCurrentLoginBean() {
        return currentLoginBean;
    }

    public void setCurrentLoginBean(CommonLoginBean bean) {
        currentLoginBean = bean;
    }

    /** The account whose player is being logged in: the one set last by find-guest or login. */
    public CommonLoginBean getPlayerLoginBean() {
        // Once set, lastLoginBean wins over the current account.
        return lastLoginBean != null ? lastLoginBean : currentLoginBean;
    }

    public void setLoginType(String loginType) {
        // With no current account, the type is dropped.
        if (currentLoginBean != null) {
            currentLoginBean.setLoginType(loginType);
        }
    }

    public PlayerLoginResultBean getPlayerLoginResult() {
        return playerLoginResult;
    }

    public void setPlayerLoginResult(PlayerLoginResultBean result) {
        playerLoginResult = result;
    }

    /** The logged-in account's player that the player login chose, if any. */
    public PlayerBean getCurrentPlayer() {
        // Any missing piece gives null rather than an exception.
        if (loginBean == null || loginBean.getPlayerList() == null || playerLoginResult == null) {
            return null;
        }
        for (PlayerBean player : loginBean.getPlayerList()) {
            // The first player whose id equals the login result's id wins.
            if (player.getPlayerId().equals(playerLoginResult.getPlayerId())) {
                return player;
            }
        }
        return null;
    }

    /** The float window belongs to a logged-in session (login shows it, logout hides it). */
    public boolean isFloatWindowEnabled() {
        // This depends on loginBean only, not on the player login.
        return loginBean != null;
    }

    public boolean isFloatWindowShown() {
        return FloatWindow.getInstance().isShowing();
    }

    public boolean isFullHelpEnabled() {
        return sdkConfig != null && sdkConfig.isFullHelp();
    }

    /** The game's role has paid: its VIP level is above 0. */
    public boolean isPaidUser() {
        // A vip of "3" counts as paid. "0", "", null or non-numeric values count as not paid.
        return roleInfo != null && parse(roleInfo.getVip() == null ? "" : roleInfo.getVip()) > 0;
    }

    public boolean isRoleReady() {
        return roleInfo != null;
    }

    /** The game's login and logout callbacks, kept while the game is logged in. */
    public void setLoginCallbacks(IEASdkAPICallback.ISdkLoginCallback login, IEASdkAPICallback.ISdkLogoutCallback logout) {
        loginCallback = login;
        logoutCallback = logout;
    }

    public IEASdkAPICallback.ISdkLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IEASdkAPICallback.ISdkLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public RoleInfoBean getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfoBean role) {
        roleInfo = role;
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    /** Logout: forgets the account, player and role; the configuration stays. */
    public void clearSession() {
        // lastLoginBean, the callbacks and the configuration stay.
        loginBean = null;
        currentLoginBean = null;
        playerLoginResult = null;
        roleInfo = null;
    }
}
