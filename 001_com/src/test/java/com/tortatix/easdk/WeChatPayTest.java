/*
 * Drives WechatPayManager.pay end to end. The game activity starts WeChatPayActivity, which either
 * rejects the pay when WeChat is absent or sends a PayReq to WeChat's package. A WeChat reply is
 * then delivered to the app's WXPayEntryActivity. Each finished pay adds one entry to the shared
 * PayResults collector, so every step waits on the size of its told list. The second test needs
 * the local SdkServer on port 18090 to have the prepay id marked paid before the SDK's own
 * confirmation reports success.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_pay.wechat.WeChatPayActivity;
import com.tortatix.easdk_pay.wechat.WechatPayManager;
import com.tortatix.pwim.UnityPlayerActivity;

import easdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.com.solnerex.pwm.R;
import tw.com.solnerex.pwm.wxapi.WXPayEntryActivity;

/** WeChat pay through the pay screen, WeChat and its pay entry. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {
    /** WeChat's signing certificate, which the WeChat SDK checks before it talks to the app. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505"
            + "003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68"
            + "656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d"
            + "69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f70"
            + "6d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131"
            + "313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f0603550407"
            + "13085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d"
            + "70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e64"
            + "20446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101"
            + "050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6"
            + "cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e"
            + "061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d010105050003"
            + "8181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f"
            + "481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389"
            + "a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * JUnit 4 builds a new instance for each test method, so told starts empty in every test.
     */
    private final PayResults results = new PayResults();

    @Test
    public void withoutWeChatThePlayerIsToldToInstallItAndThePayFails() {
        UnityPlayerActivity game = Game.start();
        WechatPayManager.getInstance().pay(game, "1001", "p7", "gems", 6.0, "G1", "9", "r1", "ge", results);
        // pay only starts the pay screen; the outcome comes once that activity is built and set up
        // below.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatPayActivity.class.getName(), started.getComponent().getClassName());
        WeChatPayActivity screen = Robolectric.buildActivity(WeChatPayActivity.class, started).setup().get();
        // The failure is reported during the screen's setup. The screen then shows the uninstall
        // toast and finishes itself, all before the test drives anything else.
        assertEquals("[fail]", results.told.toString());
        assertEquals(screen.getString(R.string.ea_base_wechat_uninstall_text), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatPaysTheOrderAndTheServerConfirmsIt() throws Exception {
        // try-with-resources closes the server even when an assertion fails, which frees port
        // 18090 for the other tests that open it.
        try (SdkServer server = new SdkServer(18090)) {
            UnityPlayerActivity game = Game.startAndInit(PayKind.Google);
            String playerId = Game.loginWithRole(game);
            // WeChat must be installed with its signature before pay is called, or the screen
            // takes the uninstalled path of the first test.
            installWeChat(game);

            // paid: WeChat Pay tells the server, WeChat tells the app
            PayReq req = payInWeChat(game, playerId, "G1");
            // The app id in the request must equal the one SdkServer issues, which shows the
            // prepay id came from that server.
            assertEquals(SdkServer.WECHAT_APP_ID, req.appId);
            // The prepay id is marked paid on the server before WeChat answers, so the
            // confirmation that the answer triggers finds the order paid.
            assertTrue(server.notifyPaid(req.prepayId));
            weChatAnswers(0);
            // The confirmation with the server completes asynchronously, so the test polls until
            // the first result has been told.
            Await.until(() -> results.told.size() == 1);
            // A success carries the server's order id, an O followed by digits, not the game's own
            // order id G1.
            assertTrue(results.last(), results.last().matches("success O\\d+"));
            assertEquals(game.getString(R.string.ea_pay_ge_hint_text), ShadowToast.getTextOfLatestToast());
            // A server-confirmed purchase is logged with from=server, along with the pay type and
            // the player's id.
            String events = Game.firebaseEvents();
            assertTrue(events, events.contains("name=ge_Purchase") && events.contains("from=server")
                    && events.contains("pay_type=wechat") && events.contains("uid=" + playerId));

            // WeChat says paid but the server never heard of it: the confirm fails
            payInWeChat(game, playerId, "G2");
            weChatAnswers(0);
            Await.until(() -> results.told.size() == 2);
            assertEquals("fail", results.last());
            // Even an unconfirmed WeChat success still logs a purchase event, but marked
            // from=client.
            assertTrue(Game.firebaseEvents().contains("from=client"));

            // the player leaves WeChat's pay page
            payInWeChat(game, playerId, "G3");
            // ERR_USER_CANCEL is a non-zero code, which the pay entry reports as a plain fail.
            weChatAnswers(PayResp.ErrCode.ERR_USER_CANCEL);
            Await.until(() -> results.told.size() == 3);
            assertEquals("fail", results.last());
            EASdkPlatform.getInstance().sdkLogout(game);
        }
    }

    /**
     * Puts a package under WeChat's name into Robolectric's package manager, signed with the
     * certificate above. Its meta-data names a pay entry class inside that package; without these
     * the pay screen does not reach WeChat.
     */
    private static void installWeChat(UnityPlayerActivity game) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(game.getPackageManager()).installPackage(weChat);
    }

    /** The game's WeChat pay; returns the pay request that reaches WeChat. */
    private PayReq payInWeChat(UnityPlayerActivity game, String playerId, String gameOrderId) throws InterruptedException {
        // Only the game order id changes between calls, so the server can tell G1, G2 and G3
        // apart.
        WechatPayManager.getInstance().pay(game, playerId, "p7", "gems", 6.0, gameOrderId, "9", "r1", "ge", results);
        // Building the screen from the game's last started intent is what carries the pay forward.
        WeChatPayActivity screen = Robolectric.buildActivity(WeChatPayActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        // The screen starts WeChat asynchronously, so the test waits until a started activity
        // appears before taking it.
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // Reading the extras back into a PayReq recovers the fields that WeChat would receive.
        req.fromBundle(toWeChat.getExtras());
        assertNotNull(req.prepayId);
        return req;
    }

    /** WeChat returns to the app's pay entry with its answer, as it does on a device. */
    private static void weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key is added because WeChat's own replies carry it, and the SDK reads the
        // bundle with it in the entry activity.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is the app's package followed by .wxapi.WXPayEntryActivity, the class that
        // the assertion below expects to be started.
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        // send returns true only if it could start the target, so a missing or misnamed entry
        // activity fails here.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The entry passes the code on during setup and finishes at once. Code 0 starts the server
        // confirmation, while other codes fail the pay.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }
}
