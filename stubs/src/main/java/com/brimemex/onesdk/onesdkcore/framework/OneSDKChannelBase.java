package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimemex.framework.base.log.Log;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the OneSDK core (the framework's host, not in this repo and not served): the base of
 * a channel plug-in. The core loads the channel by its class name for the game's screen, reads its
 * init config, then runs init, login, pay and logout through the channel's hooks and hands it the
 * role reports and the screen's lifecycle. OneSDK's server is not rebuilt: its login exchange and
 * its order ids are answered plainly on this machine.
 */
public abstract class OneSDKChannelBase {
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private Activity activity;
    private Map<String, Param> initConfig;
    private String oneSDKOrderId;
    private IChannelLogout channelLogout;

    /** The core's side: loads the channel plug-in for the game's screen and reads its init config. */
    public static OneSDKChannelBase load(String className, Activity activity) throws ReflectiveOperationException {
        OneSDKChannelBase channel = (OneSDKChannelBase) Class.forName(className).getDeclaredConstructor().newInstance();
        channel.activity = activity;
        OneSDKContext.setGameActivity(activity);
        channel.initConfig = channel.getConfigReader().readInitConfig();
        Log.getLog("OneSDK").d("channel " + channel.getChannelName() + " (" + channel.getChannelId() + ") "
                + channel.getChannelVersion() + ", config " + channel.initConfig.keySet());
        return channel;
    }

    public void init(IChannelInit iChannelInit) {
        OneSDKDevConfig devConfig = initOneSDKDevEnv();
        DownloadParams.setNetMode(devConfig.netMode);
        Log.getLog("OneSDK").d("dev env " + devConfig);
        onInitImpl(iChannelInit);
    }

    public void login(IChannelLogin iChannelLogin) {
        onLoginImpl(iChannelLogin);
    }

    /** The channel's order becomes a OneSDK order, whose id the channel's pay reads. */
    public void pay(OneSDKOrderParams oneSDKOrderParams, IChannelPay iChannelPay) {
        BaseOrderParams order = onPayInit(oneSDKOrderParams);
        oneSDKOrderId = getChannelId() + "" + System.currentTimeMillis() + ORDERS.incrementAndGet();
        Log.getLog("OneSDK").d("order " + oneSDKOrderId + ": " + order);
        onPayImpl(oneSDKOrderParams, oneSDKOrderParams.getExt(), iChannelPay);
    }

    /** The logout ends when the channel reports it (onesdkChannelLogoutSuccess). */
    public void logout(IChannelLogout iChannelLogout) {
        channelLogout = iChannelLogout;
        onLogoutImpl(iChannelLogout);
    }

    public Activity getActivity() {
        return activity;
    }

    public Map<String, Param> getInitConfig() {
        return initConfig;
    }

    public String getOneSDKOrderId() {
        return oneSDKOrderId;
    }

    /**
     * OneSDK's login exchange: the channel's uid and token for a OneSDK account. Answered on the
     * main thread, as the server's answer would be: an account for any uid with a token.
     */
    protected void loginOneSDK(Activity activity, final CommonLoginParams params, final IOneSDKChannelLogin callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getChannelUid()) || TextUtils.isEmpty(params.getChannelToken())) {
                    callback.onOneSDKChannelLoginFailed(1001, "channel uid or token missing");
                    return;
                }
                try {
                    callback.onOneSDKChannelLoginSucceed(new JSONObject()
                            .put("uid", getChannelId() + "_" + params.getChannelUid())
                            .put("token", UUID.randomUUID().toString()).toString());
                } catch (JSONException e) {
                    callback.onOneSDKChannelLoginFailed(1002, e.getMessage());
                }
            }
        });
    }

    protected void onesdkChannelLogoutSuccess() {
        Log.getLog("OneSDK").d("channel logout");
        if (channelLogout != null) {
            channelLogout.onChannelLogoutSucceed();
        }
    }

    protected void submitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("enter server " + userInfo.getRoleId(), callback);
    }

    protected void submitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("level up " + userInfo.getRoleId(), callback);
    }

    protected void submitExitServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("exit server " + userInfo.getRoleId(), callback);
    }

    public void onCreate(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onCreate", callback);
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onPause", callback);
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onRestart", callback);
    }

    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onNewIntent", callback);
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onDestroy", callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onActivityResult " + requestCode, callback);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onRequestPermissionsResult " + requestCode, callback);
    }

    private static void complete(String what, IOneSDKAPICallback.ICompleteCallback callback) {
        Log.getLog("OneSDK").d(what);
        if (callback != null) {
            callback.onComplete();
        }
    }

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract void onInitImpl(IChannelInit iChannelInit);

    public abstract void onLoginImpl(IChannelLogin iChannelLogin);

    public abstract BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams);

    public abstract void onPayImpl(OneSDKOrderParams oneSDKOrderParams, String ext, IChannelPay iChannelPay);

    public abstract void onLogoutImpl(IChannelLogout iChannelLogout);

    public abstract ConfigReader getConfigReader();

    public abstract String getChannelVersion();

    public abstract int getChannelId();

    public abstract String getChannelName();

    public abstract boolean commonIsSupportFunction(String module, String function);

    public abstract void commonCallFunction(String module, String function, Class[] types, OneSDKParam param, IOneSDKListener... listeners);

    public abstract boolean closeCrashHandler();
}
