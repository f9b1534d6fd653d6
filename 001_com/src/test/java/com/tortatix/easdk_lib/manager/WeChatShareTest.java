/*
 * Checks WeChatShareManager against a WeChat package installed in Robolectric's package manager.
 * The tests cover text shares, image shares with a size-limited thumbnail, and the not-installed
 * path. Each test starts UnityPlayerActivity as the host and drains its start-up intents, so the
 * next started activity seen is the one aimed at WeChat. Replies return through MMessageActV2 to
 * WXEntryActivity, which hands the result code to the callback. Native graphics mode gives real
 * bitmap encoding, so the thumbnail's byte size is meaningful.
 */
package com.tortatix.easdk_lib.manager;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tw.com.solnerex.pwm.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChatShareManager: text and image to WeChat, WeChat's reply through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareTest {
    // WeChat's signing certificate: the open SDK talks only to a WeChat signed with it
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    private UnityPlayerActivity game;
    /**
     * Callbacks are appended as strings in call order, so a test can check both which ones fired
     * and how many times.
     */
    private final List<String> results = new ArrayList<>();

    private final WeChatShareManager.IWeChatShareCallback callback = new WeChatShareManager.IWeChatShareCallback() {
        @Override
        public void onShareResult(int result) {
            results.add("result " + result);
        }

        @Override
        public void onNotInstallWeChat() {
            results.add("not installed");
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Emptying the queue of started activities means later reads see only what a share starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the start's permission request
        }
    }

    /**
     * Only the name and signature are set; the share path needs no pay entry meta-data.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(game.getPackageManager()).installPackage(wechat);
    }

    /** What the game sent to WeChat, once WeChat's screen was started. */
    private SendMessageToWX.Req sentToWeChat() throws InterruptedException {
        // The share may post its work to the main looper, so the loop idles the looper and sleeps
        // until WeChat's screen starts or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(game).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("nothing sent to WeChat", intent);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // The Req constructor reads the message back out of the extras, as WeChat would.
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void textGoesToWeChatAndItsReplyReachesTheCaller() throws Exception {
        installWeChat();
        WeChatShareManager.getInstance().wxShareText(game, "come play", SendMessageToWX.Req.WXSceneTimeline, callback);
        SendMessageToWX.Req req = sentToWeChat();
        // The cast holds because wxShareText wraps the text in a WXTextObject.
        assertEquals("come play", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // WeChat answers through the SDK's channel, to <package>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply echoes the request's transaction so that it answers that same request.
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The wrapper makes the message appear to come from WeChat's package rather than the
        // game's own.
        MMessageActV2.send(new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent reply = shadowOf(game).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        // Only the result callback fired, with ERR_OK, which is 0.
        assertEquals("[result 0]", results.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anImageTooLargeForTheThumbnailIsScaledDown() throws Exception {
        installWeChat();
        // Random colours in a 900x600 image compress poorly, so a thumbnail made from it would
        // exceed the 32768-byte limit unless scaled down. The fixed seed gives the same pixels on
        // every run.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        Random noise = new Random(7);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                photo.setPixel(x, y, 0xff000000 | noise.nextInt(0x1000000));
            }
        }
        WeChatShareManager.getInstance().wxShareImage(game, photo, SendMessageToWX.Req.WXSceneSession, callback);
        // A dialog shows while the image is prepared, and it is gone once WeChat has been started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SendMessageToWX.Req req = sentToWeChat();
        assertTrue(req.message.thumbData.length <= 32768);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // A width under 900 shows the thumbnail was scaled, not just recompressed.
        assertTrue(thumb.getWidth() < 900);
        assertNotNull(((WXImageObject) req.message.mediaObject).imageData);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A successful send fires no callback; a result comes only with WeChat's reply.
        assertTrue(results.isEmpty());
    }

    @Test
    public void withoutWeChatTheCallerIsToldAndNothingIsSent() {
        // WeChat is not installed here, so each call must report not installed at once, one report
        // per call.
        WeChatShareManager.getInstance().wxShareText(game, "come play", SendMessageToWX.Req.WXSceneSession, callback);
        WeChatShareManager.getInstance().wxShareImage(game, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                SendMessageToWX.Req.WXSceneSession, callback);
        assertEquals("[not installed, not installed]", results.toString());
        // The looper is idled first so that any posted work runs; the null next start then shows
        // nothing was sent at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
