package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortatix.easdk_pay.wechat.WeChatPayActivity;
import com.tortatix.easdk_pay.wechat.WechatPayManager;
import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tw.com.solnerex.pwm.R;

/** Issue 9, job 3: WeChat pay through the pay screen, WeChat and its pay entry. */
@RunWith(RobolectricTestRunner.class)
// the WeChat SDK's classes carry no stack map frames: Robolectric rewrites them for the JVM
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class WeChatPayTest {
    @Test
    public void withoutWeChatThePlayerIsToldToInstallItAndThePayFails() {
        UnityPlayerActivity game = Game.start();
        PayResults results = new PayResults();
        WechatPayManager.getInstance().pay(game, "1001", "p7", "gems", 6.0, "G1", "9", "r1", "ge", results);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatPayActivity.class.getName(), started.getComponent().getClassName());
        WeChatPayActivity screen = Robolectric.buildActivity(WeChatPayActivity.class, started).setup().get();
        assertEquals("[fail]", results.told.toString());
        assertEquals(screen.getString(R.string.ea_base_wechat_uninstall_text), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
