/*
 * Adapts the EASdkPlatform SDK to the OneSDK channel framework by overriding the hooks of
 * OneSDKChannelBase. Init reads package_type from the channel config to pick Google or third-party
 * Taiwan payment, then initializes the SDK, which reports channel init success from its finish
 * callback. Login passes the SDK's uid and token to loginOneSDK, and both the channel-level and
 * OneSDK-level results go to the same IChannelLogin. Payment uses the OneSDK order id as the
 * merchant trade number, and role info, destroy, activity results and permission results go to the
 * SDK after the base class handles them.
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

public final class OneSDKChannel extends OneSDKChannelBase {
    /**
     * Returned as-is by getChannelId, getChannelName and getChannelVersion.
     */
    private static final int CHANNEL_ID = 5;
    private static final String CHANNEL_NAME = "solnerex";
    private static final String CHANNEL_VERSION = "4.3.1_solnerex_5.4.0";
    /**
     * Set only in onInitImpl from the "package_type" config value; only "0" and "1" are accepted.
     */
    private String packageType;//0表示google、1表示第三方
    /**
     * Pay kind chosen from packageType and handed to the SDK at init.
     */
    private PayKind mPayKind;


    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {

        // Selects the overseas Taiwan network mode and pairs it with the traditional Chinese
        // locale.
        return new OneSDKDevConfig.Builder(DownloadParams.NetMode.OVERSEAS_Taiwan)//设置繁体中文
                .localeMode(OneSDKLocalConfig.LocaleMode.TRADITIONAL_CHINESE)
                .build();
    }

    @Override
    public void onInitImpl(final IChannelInit iChannelInit) {
        //获取渠道参数
        packageType = getInitConfig().get("package_type").getStringValue();
        //初始化支付
        switch (packageType) {
            case "0"://google支付
                mPayKind = PayKind.Google;
                break;
            case "1"://第三方支付
                mPayKind = PayKind.Third_TW;
                break;
            default:
                throw new IllegalArgumentException("未初始化支付渠道");
        }

        initSdk(mPayKind, iChannelInit);
    }

    /**
     * EA初始化
     */
    private void initSdk(PayKind payKind, final IChannelInit iChannelInit) {
        // Channel init success is reported only when the SDK calls onInitFinish; this callback has
        // no failure method.
        EASdkPlatform.getInstance().initEASdk(getActivity(), payKind, new IEASdkAPICallback.ISdkInitCallback() {
            @Override
            public void onInitFinish() {
                Log.getLog(OneSDKChannel.this).d("onInitFinish");
                iChannelInit.onChannelInitSucceed();
            }
        });
    }

    @Override
    public void onLoginImpl(final IChannelLogin iChannelLogin) {
        // sdkLogin takes a login callback and a logout callback; the second one forwards
        // SDK-reported logouts to onesdkChannelLogoutSuccess, which also completes logouts started
        // by onLogoutImpl.
        EASdkPlatform.getInstance().sdkLogin(getActivity(), new IEASdkAPICallback.ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token) { // 登录成功获得用户id、token
                // Channel-level success is reported before the OneSDK server login starts, so the
                // caller sees two success stages in this order.
                iChannelLogin.onCommonChannelLoginSucceed();
                onIWLoginSucceed(uid, token, iChannelLogin);
            }

            @Override
            public void onLoginFail() {
                // Every SDK login failure is mapped to code -1 with the fixed message
                // "fastLoginFail".
                iChannelLogin.onCommonChannelLoginFail(-1, "fastLoginFail");
            }

            @Override
            public void onLoginCancel() {
                iChannelLogin.onCommonChannelLoginCancelled();
            }
        }, new IEASdkAPICallback.ISdkLogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                onesdkChannelLogoutSuccess();
            }
        });
    }

    /**
     * Wraps the SDK uid and token in CommonLoginParams and runs loginOneSDK; the outcome is
     * reported through onOneSDKLoginSucceed or onOneSDKLoginFail on the same IChannelLogin that
     * received the channel result.
     */
    private void onIWLoginSucceed(String uid, String token, final IChannelLogin iChannelLogin) {
        // Only the uid is logged; the token is passed on but not written to the log.
        Log.getLog(this).d("login params: uid" + uid);
        CommonLoginParams commonLoginParams = new CommonLoginParams();
        commonLoginParams.setChannelUid(uid);
        commonLoginParams.setChannelToken(token);
        loginOneSDK(getActivity(), commonLoginParams, new IOneSDKChannelLogin() {
            @Override
            public void onOneSDKChannelLoginSucceed(String msg) {
                Log.getLog(OneSDKChannel.this).d("login solnerex succeed, msg = " + msg);
                iChannelLogin.onOneSDKLoginSucceed();
            }

            @Override
            public void onOneSDKChannelLoginFailed(int errorCode, String msg) {
                Log.getLog(OneSDKChannel.this).e("login solnerex failed: errorCode = " + errorCode + "msg = " + msg);
                iChannelLogin.onOneSDKLoginFail(errorCode, msg);
            }
        });
    }


    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // Copies order number, price, server id, product name, product id and ext into
        // CommonOrderParams in that constructor order.
        return new CommonOrderParams(oneSDKOrderParams.getOrderNum(),
                oneSDKOrderParams.getPrice(), oneSDKOrderParams.getServerId(),
                oneSDKOrderParams.getProductName(), oneSDKOrderParams.getProductId(), oneSDKOrderParams.getExt());
    }

    @Override
    public void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String ext, final IChannelPay iChannelPay) {

        // The OneSDK order id is sent as the merchant trade number, linking the SDK payment to the
        // OneSDK order.
        final String merTradeNo = getOneSDKOrderId();   //商户订单号
        // The price is divided by 100 as a double, so a price of 600 is sent as 6.0; the server id
        // is sent as a String.
        EASdkPlatform.getInstance().sdkPay(getActivity(), null,
                oneSDKOrderParams.getProductId(), "", (double) oneSDKOrderParams.getPrice() / 100, merTradeNo, String.valueOf(oneSDKOrderParams.getServerId()), oneSDKOrderParams.getRoleId(), "",

                new IEASdkAPICallback.ISdkPayCallback() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        // The orderId returned by the SDK is only received here; the success
                        // report carries no order data.
                        Log.getLog(OneSDKChannel.this).d("onPaySuccess");
                        iChannelPay.onCommonChannelPaySucceed();
                    }

                    @Override
                    public void onPayFail() {
                        Log.getLog(OneSDKChannel.this).d("onPayFail");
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
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        // Only asks the SDK to log out; the result arrives through the logout callback registered
        // in onLoginImpl.
        EASdkPlatform.getInstance().sdkLogout(getActivity());
    }

    @Override
    public ConfigReader getConfigReader() {
        return new OneSDKChannelConfigReader(getActivity());
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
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
    public boolean commonIsSupportFunction(String s, String s1) {
        // Returns false for every function name and argument.
        return false;
    }

    @Override
    public void commonCallFunction(String s, String s1, Class[] classes, OneSDKParam oneSDKParam, IOneSDKListener... ioneSDKListeners) {

    }

    @Override
    public boolean closeCrashHandler() {
        // Returns true for this channel.
        return true;
    }

    /**
     * 用户信息收集相关
     */

    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // Zone, role, level and vip are sent to the SDK only on entering a server; the level-up
        // and exit hooks only call the base class and log.
        EASdkPlatform.getInstance().submitGameInfo(getActivity(), String.valueOf(oneSDKUserInfo.getZoneId()), oneSDKUserInfo.getZoneName(),
                oneSDKUserInfo.getRoleId(), oneSDKUserInfo.getRoleName(), oneSDKUserInfo.getLv(), oneSDKUserInfo.getVip());
        super.submitEnterServerUserinfo(oneSDKUserInfo, iCompleteCallback);
        printUserInfo(oneSDKUserInfo);
    }

    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        super.submitLevelUpUserinfo(oneSDKUserInfo, iCompleteCallback);

        printUserInfo(oneSDKUserInfo);
    }

    @Override
    protected void submitExitServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        super.submitExitServerUserinfo(oneSDKUserInfo, iCompleteCallback);

        printUserInfo(oneSDKUserInfo);
    }

    private void printUserInfo(OneSDKUserInfo oneSDKUserInfo) {
        // Builds a newline-separated dump of the role fields for debug logging.
        StringBuffer messageInfo = new StringBuffer();
        messageInfo.append("roleId:").append(oneSDKUserInfo.getRoleId())
                .append("\n").append("roleName:").append(oneSDKUserInfo.getRoleName())
                .append("\n").append("roleCreateTime:").append(oneSDKUserInfo.getRoleCreateTime())
                .append("\n").append("lv:").append(oneSDKUserInfo.getLv())
                .append("\n").append("vip:").append(oneSDKUserInfo.getVip())
                .append("\n").append("balance:").append(oneSDKUserInfo.getBalance())
                .append("\n").append("partyName(帮会):").append(oneSDKUserInfo.getPartyName())
                .append("\n").append("zoneid(区服id):").append(oneSDKUserInfo.getZoneId())
                .append("\n").append("zoneName(区服name):").append(oneSDKUserInfo.getZoneName());
        Log.getLog(this).d(messageInfo.toString());
    }

    // 和 EASDK 相关的生命周期
    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // The base class is destroyed first, then the SDK.
        super.onDestroy(iCompleteCallBack);
        EASdkPlatform.getInstance().onDestroy(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onActivityResult(requestCode, resultCode, data, iCompleteCallBack);
        // Forwarded so the SDK can handle results of activities it started, after the base class
        // sees them.
        EASdkPlatform.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, iCompleteCallBack);
        // Forwarded to the SDK after the base class, using the SDK's singular
        // onRequestPermissionResult name.
        EASdkPlatform.getInstance().onRequestPermissionResult(getActivity(), requestCode, permissions, grantResults);
    }

}
