package com.tortatix.easdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tortatix.easdk_base.net.RxDisposableManager;
import com.tortatix.easdk_base.net.observer.DataObserver;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.ea.bridge.ActivityLifecycleListener;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.pay.google.PayManager;
import com.tortatix.easdk_lib.ui.ActivityFunctionTabItem;
import com.tortatix.easdk_lib.ui.ActivitySetting;
import com.tortatix.easdk_lib.ui.FragmentCustomService;
import com.tortatix.easdk_lib.ui.FragmentPersonHome;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentStartLogin;
import com.tortatix.easdk_lib.ui.FragmentUserAgreement;
import com.tortatix.easdk_lib.utils.DeviceIdUtil;
import com.tortatix.easdk_lib.utils.XmlConfig;
import com.tortatix.easdk_pay.tw_official_pay.ActivityPayWeb;
import com.tortatix.oversea.login.ThirdPartyLogin;
import com.tortatix.permission.newapi.PermissionUtil;

/**
 * Entry of the account SDK for the game's host screen and the channel plug-ins. The host forwards
 * its lifecycle here.
 */
public class EASdkPlatform implements ActivityLifecycleListener {
    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile EASdkPlatform instance;
    private Activity activity;

    /**
     * The second null check under the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static EASdkPlatform getInstance() {
        if (instance == null) {
            synchronized (EASdkPlatform.class) {
                if (instance == null) {
                    instance = new EASdkPlatform();
                }
            }
        }
        return instance;
    }

    /** The game's screen while it is alive, else null. */
    public Activity getActivity() {
        return activity;
    }

    /** Init with the pay kind that the app's config gives: media id 0 (or none) is Google pay. */
    public void initEASdk(Activity activity, IEASdkAPICallback.ISdkInitCallback callback) {
        initEASdk(activity, XmlConfig.isGoogle(activity) ? PayKind.Google : PayKind.Third_TW, callback);
    }

    /**
     * Sets the SDK up: the game's ids from the app's resources, the pay kind, then the SDK config
     * that the server gives (its default when the server can't be reached). The callback comes on
     * the main thread once SdkCore.isInitialized.
     */
    public void initEASdk(final Activity activity, PayKind payKind, final IEASdkAPICallback.ISdkInitCallback callback) {
        // Set before the config request so that getActivity has the screen during init. onDestroy
        // of that same screen clears it.
        this.activity = activity;
        // The application context outlives the screen, so the request's callbacks and the stored
        // config don't hold the activity.
        final Context context = activity.getApplicationContext();
        // Runs before the request, so the game ids and the pay kind are set whatever the server
        // answers.
        SdkCore.getInstance().configure(context, payKind);
        ApiService.getSdkConfig(context).subscribe(new DataObserver<SdkConfigBean>() {
            @Override
            protected void onSuccess(SdkConfigBean config) {
                // A success with an empty body is treated like an error and uses the default
                // config, so init still finishes.
                finishInit(context, config != null ? config : SdkConfigBean.getDefault(context), callback);
            }

            @Override
            protected void onError(int code, String msg) {
                Logger.error("initEASdk: no SDK config from the server (" + code + " " + msg + "), using the default");
                // Init finishes on error too, so the callback is always called once the request
                // ends.
                finishInit(context, SdkConfigBean.getDefault(context), callback);
            }

            @Override
            protected String getTag() {
                // This is the same string that onDestroy passes to RxDisposableManager.dispose for
                // this screen.
                return activity.toString();
            }
        });
    }

    private void finishInit(Context context, SdkConfigBean config, IEASdkAPICallback.ISdkInitCallback callback) {
        // setSdkConfig sets isInitialized as its last step, so the callback below already sees it
        // as true.
        SdkCore.getInstance().setSdkConfig(context, config);
        if (callback != null) {
            callback.onInitFinish();
        }
    }

    /**
     * Opens the login screen: the user agreement first while it is not agreed, else the login
     * types. The game's callbacks are kept for the login's result and for any later logout.
     */
    public void sdkLogin(Activity activity, IEASdkAPICallback.ISdkLoginCallback loginCallback,
                         IEASdkAPICallback.ISdkLogoutCallback logoutCallback) {
        // Stored before the screen starts, so the login screens find them.
        SdkCore.getInstance().setLoginCallbacks(loginCallback, logoutCallback);
        // A true flag means the agreement is not yet accepted and opens it; false goes straight to
        // the login types.
        activity.startActivity(ActivityLogin.newIntent(activity,
                SpCache.getAgreeFlag(activity) ? FragmentUserAgreement.class : FragmentStartLogin.class));
    }

    /** Logs out: the session cleared, the float window hidden, the game's onLogoutSuccess. */
    public void sdkLogout(Activity activity) {
        LoginHelper.logout();
    }

    /**
     * The role the game entered: kept in SdkCore (the user center, orders and customer service read
     * it) and reported to the server for the logged-in player.
     */
    public void submitGameInfo(Activity activity, String zoneId, String zoneName, String roleId, String roleName,
                               String lv, String vip) {
        RoleInfoBean role = new RoleInfoBean();
        role.setGameServerId(zoneId);
        role.setGameServerName(zoneName);
        role.setGameRoleId(roleId);
        role.setGameRoleName(roleName);
        role.setLevel(lv);
        role.setVip(vip);
        SdkCore.getInstance().setRoleInfo(role);
        // The role is kept even when nobody is logged in; only the server report needs a player.
        if (SdkCore.getInstance().getPlayerLoginResult() == null) {
            Logger.error("submitGameInfo: no player is logged in, the role is not reported");
            return;
        }
        // The observer captures only this string, not the activity; it matches what onDestroy
        // disposes for the screen.
        final String tag = activity.toString();
        ApiService.reportRole(activity, SdkCore.getInstance().getPlayerLoginResult().getPlayerId(), zoneId, zoneName, roleId,
                roleName, lv, vip).subscribe(new DataObserver<Object>() {
            @Override
            protected void onSuccess(Object o) {
                Logger.info("submitGameInfo: role reported");
            }

            @Override
            protected void onError(int code, String msg) {
                Logger.error("submitGameInfo: role not reported (" + code + " " + msg + ")");
            }

            @Override
            protected String getTag() {
                return tag;
            }
        });
    }

    /** The device id that the SDK's request headers carry as ndid. */
    public String getNDID(Context context) {
        return DeviceIdUtil.getDeviceUuidFallback(context);
    }

    /**
     * The game's purchase, as the channels call it (playerId null: the logged-in player; an empty
     * loginType: the account's). Google pay (init's PayKind) goes to the store through PayManager,
     * the game's order id as the order's extend field; Third_TW opens the web pay page, which
     * settles the order with the game's server and reports to no callback.
     */
    public void sdkPay(Activity activity, String playerId, String productId, String productTitle, double amount,
                       String orderId, String serverId, String roleId, String loginType,
                       IEASdkAPICallback.ISdkPayCallback callback) {
        SdkCore core = SdkCore.getInstance();
        // This is the kind that init chose. Before init it is Google, SdkCore's default.
        if (core.getPayKind() == PayKind.Google) {
            // The amount goes as text from String.valueOf, so 0.99 becomes "0.99" and 30 becomes
            // "30.0".
            PayManager.getInstance().pay(activity, String.valueOf(core.getAppId()), String.valueOf(XmlConfig.getMediaId(activity)),
                    productId, "", serverId, roleId, orderId, String.valueOf(amount), callback);
            return;
        }
        PlayerLoginResultBean player = core.getPlayerLoginResult();
        CommonLoginBean account = core.getLoginBean();
        Intent intent = new Intent(activity, ActivityPayWeb.class);
        intent.putExtra("roleId", roleId);
        intent.putExtra("serverId", serverId);
        // A given playerId is used as it is. A null one falls back to the logged-in player, and
        // stays null when nobody is logged in.
        intent.putExtra("playerId", playerId != null || player == null ? playerId : player.getPlayerId());
        intent.putExtra("goodsType", productTitle);
        intent.putExtra("orderNum", orderId);
        intent.putExtra("productId", productId);
        // Like playerId, but an empty string also falls back to the account's login type.
        intent.putExtra("loginType", !TextUtils.isEmpty(loginType) || account == null ? loginType : account.getLoginType());
        activity.startActivity(intent);
    }

    /** The purchase in the channels' shorter form: the logged-in player, no title or amount. */
    public void sdkPay(Activity activity, String productId, String orderId, String serverId, String roleId, String loginType,
                       IEASdkAPICallback.ISdkPayCallback callback) {
        // On Google pay the amount 0 goes as "0.0".
        sdkPay(activity, null, productId, "", 0, orderId, serverId, roleId, loginType, callback);
    }

    /** Opens the customer service page (for the web pages' action). */
    public void startCustomService(Context context) {
        Intent intent = ActivitySetting.newIntent(context, FragmentCustomService.class);
        // A context that is not an Activity has no task to start a screen in, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the account's info page; newTask when the context is no screen of this task. */
    public void startPersonHome(Context context, boolean newTask) {
        Intent intent = ActivityFunctionTabItem.newIntent(context, FragmentPersonHome.class, null);
        // A context that is not an Activity always gets the flag, whatever newTask says.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Context context, Intent intent) {
        // Other contexts are ignored, so activity only ever holds a screen.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
    }

    /** A screen that is going away takes its float ball with it. */
    @Override
    public void onPause(Context context) {
        // Only a finishing screen hides it; a pause for another screen on top keeps the ball.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            FloatWindow.getInstance().hideFloatWindow();
        }
    }

    @Override
    public void onRestart(Context context) {
    }

    /** Removes the float ball and drops the requests that this screen started. */
    @Override
    public void onDestroy(Context context) {
        // This runs for any destroyed screen, not only the game's.
        FloatWindow.getInstance().hideFloatWindow();
        RxDisposableManager.getInstance().dispose(context.toString());
        // Only the tracked screen clears the reference; another screen's destroy leaves it set.
        if (context == activity) {
            activity = null;
        }
    }

    /** Results of the screens that a third-party login started go back to it. */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Every result is passed on whatever its request code.
        ThirdPartyLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** Permission results of the game's screen go to the SDK's permission helper. */
    @Override
    public void onRequestPermissionResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil needs an Activity, so results for other contexts are not passed on.
        if (context instanceof Activity) {
            PermissionUtil.onRequestPermissionsResult((Activity) context, requestCode, permissions, grantResults);
        }
    }
}
