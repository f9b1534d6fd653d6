/*
 * Connects the solnerex SDK, reached through the EASdkPlatform singleton and the current activity,
 * to the OneSDK channel base by filling its init, login, logout, pay and role-report hooks. Init
 * reads package_type from the init config, picks a PayKind from it, then starts the SDK. Login has
 * two stages: the solnerex result goes to IChannelLogin first, then its uid and token are
 * exchanged through loginOneSDK for the final result. The activity lifecycle hooks run the base
 * handling and then pass each event on to the SDK. Channel id, name and version are fixed
 * constants.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Intent;

import com.brimemex.framework.base.log.Log;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;

/**
 * The only state is packageType and mPayKind, both set in onInitImpl. Each SDK call takes
 * getActivity() as its first argument.
 */
public final class OneSDKChannel extends OneSDKChannelBase {

    /**
     * These constants are what getChannelId, getChannelName and getChannelVersion return. None of
     * them can be changed at runtime.
     */
    private static final int CHANNEL_ID = 5;
    private static final String CHANNEL_NAME = "solnerex";
    private static final String CHANNEL_VERSION = "4.3.4_solnerex_5.9.0";

    /**
     * Holds the raw package_type string after init. Only "0" and "1" get past onInitImpl.
     */
    private String packageType;
    /**
     * Null until onInitImpl has run. After that it holds the PayKind chosen from packageType.
     */
    private PayKind mPayKind;

    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {
        // The network mode and locale are fixed here and do not depend on any config value.
        return new OneSDKDevConfig.Builder(
                DownloadParams.NetMode.OVERSEAS_Taiwan)
                .localeMode(OneSDKLocalConfig.LocaleMode.TRADITIONAL_CHINESE)
                .build();
    }

    @Override
    public void onInitImpl(final IChannelInit iChannelInit) {
        // The init config must have a package_type entry, because its string value is read
        // directly to choose the pay kind.
        packageType = getInitConfig().get("package_type").getStringValue();
        // For example, "0" selects PayKind.Google and "1" selects PayKind.Third_TW.
        switch (packageType){
            case "0":
                mPayKind = PayKind.Google;
                break;
            case "1":
                mPayKind = PayKind.Third_TW;
                break;
            // Any other value, such as "2" or "", throws before initSdk runs. The SDK is then
            // never started and iChannelInit never gets a callback.
            default:
                throw new IllegalArgumentException("未初始化支付渠道");
        }
        initSdk(mPayKind, iChannelInit);
    }

    /**
     * Init success is signalled only from onInitFinish. If the solnerex SDK never calls back, the
     * init stays pending.
     */
    private void initSdk(PayKind payKind, final IChannelInit iChannelInit) {
        EASdkPlatform.getInstance().initEASdk(getActivity(), new IEASdkAPICallback.ISdkInitCallback() {
            @Override
            public void onInitFinish() {
                Log.getLog(OneSDKChannel.this).d("onInitFinish");
                iChannelInit.onChannelInitSucceed();
            }
        });
    }

    @Override
    public void onLoginImpl(final IChannelLogin iChannelLogin) {
        // One call registers both the login callbacks and a logout callback. Any logout the SDK
        // later reports through that callback goes to onesdkChannelLogoutSuccess.
        EASdkPlatform.getInstance().sdkLogin(getActivity(), new IEASdkAPICallback.ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token) {
                iChannelLogin.onCommonChannelLoginSucceed();
                // The channel-level success is reported first. After that the solnerex uid and token
                // are exchanged through loginOneSDK, and that exchange decides the final login
                // result.
                onIWLoginSucceed(uid, token, iChannelLogin);
            }

            @Override
            public void onLoginFail() {
                // Every login failure is reported with status -1 and a fixed message. The solnerex
                // callback gives no detail to pass on.
                iChannelLogin.onCommonChannelLoginFail(-1, "fastLoginFail");
            }

            @Override
            public void onLoginCancel() {
                iChannelLogin.onCommonChannelLoginCancelled();
            }
        }, new IEASdkAPICallback.ISdkLogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // SDK-reported logouts go to the base class handler. No IChannelLogout instance is
                // involved.
                onesdkChannelLogoutSuccess();
            }
        });
    }

    @Override
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        // The outcome of this request comes back through the ISdkLogoutCallback that onLoginImpl
        // registered.
        EASdkPlatform.getInstance().sdkLogout(getActivity());
    }

    /**
     * Second login stage. The solnerex uid and token are wrapped in CommonLoginParams, and
     * loginOneSDK's answer is mapped onto the OneSDK-level callbacks of the same IChannelLogin.
     */
    private void onIWLoginSucceed(String uid, String token, final IChannelLogin iChannelLogin) {
        // Only the uid is written to the log, never the token.
        Log.getLog(this).d("login params: uid" + uid);
        CommonLoginParams loginParams = new CommonLoginParams();
        loginParams.setChannelUid(uid);
        loginParams.setChannelToken(token);

        loginOneSDK(getActivity(), loginParams, new IOneSDKChannelLogin() {
            @Override
            public void onOneSDKChannelLoginSucceed(String msg) {
                Log.getLog(OneSDKChannel.this).d("login solnerex succeed, msg = " + msg);
                iChannelLogin.onOneSDKLoginSucceed();
            }

            @Override
            public void onOneSDKChannelLoginFailed(int status, String msg) {
                Log.getLog(OneSDKChannel.this).e("login solnerex failed: errorCode = " + status + "msg = " + msg);
                // The status and message from the exchange are passed on unchanged.
                iChannelLogin.onOneSDKLoginFail(status, msg);
            }
        });
    }

    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // Copies six order fields in constructor order: order number, price, server id, product
        // name, product id and ext. The role id is not included here; onPayImpl reads it again
        // from the order.
        return new CommonOrderParams(
                oneSDKOrderParams.getOrderNum(),
                oneSDKOrderParams.getPrice(),
                oneSDKOrderParams.getServerId(),
                oneSDKOrderParams.getProductName(),
                oneSDKOrderParams.getProductId(),
                oneSDKOrderParams.getExt());
    }

    /**
     * Each of the three SDK pay outcomes maps to exactly one IChannelPay call: succeed, fail or
     * cancelled.
     */
    @Override
    public void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String ext, final IChannelPay iChannelPay) {
        // The OneSDK order id is sent to solnerex as the order reference. It lets a paid solnerex
        // order be matched back to the OneSDK order.
        String oneSDKOrderId = getOneSDKOrderId();
        // The server id is converted to a string for the solnerex call. The empty string is the
        // final string argument, passed right after the role id.
        EASdkPlatform.getInstance().sdkPay(getActivity(), oneSDKOrderParams.getProductId()
                ,oneSDKOrderId, String.valueOf(oneSDKOrderParams.getServerId()),
                oneSDKOrderParams.getRoleId(), "",
                new IEASdkAPICallback.ISdkPayCallback() {
                    @Override
                    public void onPaySuccess(String result) {
                        Log.getLog(OneSDKChannel.this).d("onPaySuccess");
                        iChannelPay.onCommonChannelPaySucceed();
                    }

                    @Override
                    public void onPayFail() {
                        Log.getLog(OneSDKChannel.this).d("onPayFail");
                        // Payment failures are reported with status -1, since the solnerex callback
                        // gives no error code.
                        iChannelPay.onCommonChannelPayFail(-1, "onPayFail");
                    }

                    @Override
                    public void onPayCancel() {
                        Log.getLog(OneSDKChannel.this).d("onPayCancel");
                        iChannelPay.onCommonChannelPayCancelled();
                    }
                });
    }

    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo userinfo,
                                             IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Only entering a server is reported to the solnerex SDK. Exit and level-up events go only
        // to the base class.
        EASdkPlatform.getInstance().submitGameInfo(getActivity(), String.valueOf(userinfo.getZoneId())
                ,userinfo.getZoneName(),
                userinfo.getRoleId(), userinfo.getRoleName(),
                userinfo.getLv(), userinfo.getVip());
        // The solnerex report goes out before the base handling, so the solnerex SDK gets it
        // regardless of how the base completes the callback.
        super.submitEnterServerUserinfo(userinfo,iCompleteCallback);
        // The role dump is logged last, after the base class has been given the callback.
        printUserInfo(userinfo);
    }

    @Override
    protected void submitExitServerUserinfo(OneSDKUserInfo userinfo,
                                            IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Same order as the enter-server case but without the SDK report: base handling first,
        // then the role dump.
        super.submitExitServerUserinfo(userinfo,iCompleteCallback);
        printUserInfo(userinfo);
    }

    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo userinfo,
                                         IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        super.submitLevelUpUserinfo(userinfo,iCompleteCallback);
        printUserInfo(userinfo);
    }

    /**
     * Builds a single debug entry with one field per line, each followed by a newline except the
     * last. For example, roleId "r1" and lv 10 give the lines "roleId:r1" and "lv:10".
     */
    private void printUserInfo(OneSDKUserInfo userinfo) {
        StringBuffer logInfo = new StringBuffer();
        logInfo.append("roleId:").append(userinfo.getRoleId()).append("\n");
        logInfo.append("roleName:").append(userinfo.getRoleName()).append("\n");
        logInfo.append("roleCreateTime:").append(userinfo.getRoleCreateTime()).append("\n");
        logInfo.append("lv:").append(userinfo.getLv()).append("\n");
        logInfo.append("vip:").append(userinfo.getVip()).append("\n");
        logInfo.append("balance:").append(userinfo.getBalance()).append("\n");
        logInfo.append("partyName(帮会):").append(userinfo.getPartyName()).append("\n");
        logInfo.append("zoneid(区服id):").append(userinfo.getZoneId()).append("\n");
        logInfo.append("zoneName(区服name):").append(userinfo.getZoneName());
        Log.getLog(this).d(logInfo.toString());
    }

    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public ConfigReader getConfigReader() {
        // Each call creates a new reader bound to the current activity.
        return new OneSDKChannelConfigReader(getActivity());
    }

    @Override
    public boolean commonIsSupportFunction(String s, String s1) {
        // Returns false for any pair of arguments, so callers that check first will not go on to
        // commonCallFunction.
        return false;
    }

    /**
     * Does nothing for any arguments, which matches commonIsSupportFunction always returning
     * false.
     */
    @Override
    public void commonCallFunction(String s, String s1, Class[] classes, OneSDKParam oneSDKParam, IOneSDKListener... iOneSDKListeners) {

    }

    @Override
    public boolean closeCrashHandler() {
        return true;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public void onCreate(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Each lifecycle hook runs the base handling first and then passes the same event to the
        // solnerex SDK with the current activity.
        super.onCreate(iCompleteCallBack);
        // The SDK also gets the intent that started the current activity.
        EASdkPlatform.getInstance().onCreate(getActivity(), getActivity().getIntent());
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onPause(iCompleteCallBack);
        // Seven hooks are forwarded to the SDK: create, pause, restart, new intent, destroy,
        // activity result and permission result. No resume, start or stop hook is overridden here.
        EASdkPlatform.getInstance().onPause(getActivity());
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRestart(iCompleteCallBack);
        EASdkPlatform.getInstance().onRestart(getActivity());
    }

    @Override
    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onNewIntent(intent, iCompleteCallBack);
        // The new intent argument is forwarded, not getActivity().getIntent(). On Android that
        // call keeps returning the earlier intent unless setIntent is called.
        EASdkPlatform.getInstance().onNewIntent(getActivity(), intent);
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onDestroy(iCompleteCallBack);
        // Base handling runs before the SDK gets the destroy event, so any base cleanup is done
        // before the SDK's.
        EASdkPlatform.getInstance().onDestroy(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onActivityResult(requestCode, resultCode, data, iCompleteCallBack);
        // Activity results are forwarded so the solnerex SDK can finish flows it started, such as
        // login or payment screens.
        EASdkPlatform.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // The base class sees the permission result before the SDK does. The SDK method name is
        // singular, onRequestPermissionResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
        // Permission results are forwarded so the solnerex SDK can react to permissions it
        // requested.
        EASdkPlatform.getInstance().onRequestPermissionResult(getActivity(), requestCode, permissions, grantResults);
    }
}
