/*
 * Runs one whole session of OneSDKChannel in a fixed order: init, guest login, entering a server,
 * a paid purchase, logout, an activity result and destroy. The local SdkServer is opened first,
 * then the game activity is launched and the channel loaded by class name. This class is itself
 * every callback object the channel reports to, and report both prints each event and records it.
 * The asynchronous steps are awaited by their report string before the next step starts; the
 * others are called straight on.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.pwim.UnityPlayerActivity;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;

import easdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * README example: the OneSDK core's part, under Robolectric. The game's screen starts, the core loads
 * the channel by name and drives it; the player logs in as a guest on the SDK's login screen. Each
 * report of the channel is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample implements IChannelInit, IChannelLogin, IChannelPay, IChannelLogout, IOneSDKAPICallback.ICompleteCallback {
    /**
     * Every report in arrival order; await looks for one exact string in it.
     */
    private final List<String> reports = new ArrayList<>();

    public void onChannelInitSucceed() { report("init succeeded"); }
    public void onCommonChannelLoginSucceed() { report("channel login succeeded"); }
    public void onCommonChannelLoginFail(int code, String msg) { report("channel login failed " + code + " " + msg); }
    public void onCommonChannelLoginCancelled() { report("channel login cancelled"); }
    public void onOneSDKLoginSucceed() { report("OneSDK login succeeded"); }
    public void onOneSDKLoginFail(int code, String msg) { report("OneSDK login failed " + code + " " + msg); }
    public void onCommonChannelPaySucceed() { report("pay succeeded"); }
    public void onCommonChannelPayFail(int code, String msg) { report("pay failed " + code + " " + msg); }
    public void onCommonChannelPayCancelled() { report("pay cancelled"); }
    public void onChannelLogoutSucceed() { report("logout succeeded"); }
    public void onComplete() { report("done"); }

    private void report(String what) {
        System.out.println(what);
        reports.add(what);
    }

    @Test
    public void run() throws Exception {
        // The server stays open until after destroy, so every network call of the session finds it
        // listening.
        try (SdkServer ignored = new SdkServer(18090)) {
            UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            OneSDKChannel channel = (OneSDKChannel) OneSDKChannelBase.load(
                    "com.brimemex.onesdk.onesdkcommon.onesdkchannel.OneSDKChannel", game);
            // Prints name, version and the package_type from the channel's init config, which
            // chooses the pay path used further down.
            System.out.println(channel.getChannelName() + " " + channel.getChannelVersion()
                    + ", package_type " + channel.getInitConfig().get("package_type").getStringValue());
            channel.init(this);
            await("init succeeded");

            SpCache.setAgreeFlag(game, false); // the user agreement was agreed before
            channel.login(this);
            // Robolectric does not start the activity the channel asked for. So it is built here
            // from the intent recorded on the game's shadow.
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            // The guest button logs in without further input; the wait is on the OneSDK report,
            // which follows the channel's own login report.
            login.findViewById(ResourceHelper.getId(login, "ea_start_login_guest")).performClick();
            await("OneSDK login succeeded");

            // The label is printed without a newline so the channel's "done" report finishes the
            // line; this step is not awaited.
            System.out.print("enter server: ");
            channel.submitEnterServerUserinfo(new OneSDKUserInfo(7, "S7", "r1", "Hero", "12", "3", 1700000000L, "0", "Guild"), this);

            // Google pay (package_type 0): the store sells the product and the player pays on its sheet
            GWSdkPlatform.getInstance().putProduct(new Product("gems60", "60 gems", "a bag of gems", "30000000", "NT$30", "TWD"));
            // The store stub is told to answer the next purchase as paid, so this pay is expected
            // to end in "pay succeeded".
            GWSdkPlatform.getInstance().answerNextPurchase(GWSdkPlatform.Answer.PAID);
            channel.pay(new OneSDKOrderParams("G1", 3000, 7, "60 gems", "gems60", "", "r1"), this);
            await("pay succeeded");

            channel.logout(this);
            System.out.print("activity result: ");
            // The request code 1, result code 0 and null data are arbitrary; only the channel's
            // "done" report matters here.
            channel.onActivityResult(1, 0, null, this);
            System.out.print("destroy: ");
            channel.onDestroy(this);
        }
    }

    /** Runs the game's main thread until the channel has reported. */
    private void await(String report) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep. It returns without failing after the last
        // round, so this example checks nothing and only prints what happened.
        for (int i = 0; i < 1000 && !reports.contains(report); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
