/*
 * Runs a Third_TW pay through EASdkPlatform.sdkPay and checks ActivityPayWeb, the web screen it
 * starts. The checks cover the URL built from the order and the player, the success URL that logs
 * a purchase, and the back key and close button that finish the screen. SdkServer serves only init
 * and login and is closed before the pay. The default time zone is switched while the screen is
 * built, because the page's header data records the device's offset.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_pay.tw_official_pay.ActivityPayWeb;
import com.tortatix.pwim.UnityPlayerActivity;

import easdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import tw.com.solnerex.pwm.R;

/** Third_TW pay opens the web pay page; its address, success URL, close and back. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private final PayResults results = new PayResults();

    @Test
    public void thePagePaysTheOrderAndRecordsThePurchase() throws Exception {
        String playerId;
        UnityPlayerActivity game;
        try (SdkServer ignored = new SdkServer(18090)) {
            game = Game.startAndInit(PayKind.Third_TW);
            playerId = Game.loginWithRole(game);
        }
        // 002's form: the logged-in player and the account's login type (a guest)
        TimeZone zone = TimeZone.getDefault();
        // Taipei is UTC+8, which is why the header's deviceTimeZone reads +8. The old default is
        // restored right after setup so that other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        EASdkPlatform.getInstance().sdkPay(game, null, "p7", "Gems & Gold", 30.0, "G1", "9", "r1", "", results);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityPayWeb.class.getName(), started.getComponent().getClassName());

        ActivityPayWeb page = Robolectric.buildActivity(ActivityPayWeb.class, started).setup().get();
        WebView web = page.findViewById(R.id.ea_pay_webview);
        TimeZone.setDefault(zone);
        // each value read back as the page's server reads the query
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // wtype=1 and game=1 lead the query; the game id 1 also appears inside headerdata.
        assertTrue(url.toString(), url.toString().startsWith("https://events.example/eventm/game_apkpay?wtype=1&game=1&"));
        // The values are joined with spaces and checked in one assertion. goodsType reads back as
        // Gems & Gold, so the ampersand was escaped in the query and did not split it.
        assertEquals("r1 9 " + playerId + " Gems & Gold G1 p7", url.getQueryParameter("roleid") + " "
                + url.getQueryParameter("zone") + " " + url.getQueryParameter("user") + " "
                + url.getQueryParameter("goodsType") + " " + url.getQueryParameter("orderNum") + " "
                + url.getQueryParameter("productId"));
        String header = url.getQueryParameter("headerdata");
        assertTrue(header, header.contains("\"game_id\":\"1\"") && header.contains("\"deviceTimeZone\":\"+8\""));

        // An intermediate step URL must not log the purchase; only the gamepaysuccess URL does.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://events.example/eventm/pay?step=2", null);
        assertFalse(Game.firebaseEvents().contains("Third_Purchase"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://events.example/eventm/gamepaysuccess?orderNum=G1", null);
        assertEquals(page.getString(R.string.ea_pay_ge_hint_text), ShadowToast.getTextOfLatestToast());
        String events = Game.firebaseEvents();
        assertTrue(events, events.contains("name=ge_Third_Purchase") && events.contains("orderNum=G1")
                && events.contains("user=" + playerId) && events.contains("from=client"));
        // A success URL toasts and logs an event but tells the caller nothing, so results stay
        // empty.
        assertTrue(results.told.isEmpty());

        // back while a page loads stops the bar; back on the first page closes (the web view's
        // key listener, as the window hands it the key: Robolectric's web view has no key path)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The key listener is read from View's private listener info by reflection and then called
        // directly.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(View.class, web, "getListenerInfo"), "mOnKeyListener");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ea_tw_progressbar).getVisibility());
        // onKey returning true means the first back was consumed: the bar hides and the screen
        // stays open.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, page.findViewById(R.id.ea_tw_progressbar).getVisibility());
        assertFalse(page.isFinishing());
        keys.onKey(web, KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());

        // A second screen built from the same intent shows that the close button finishes it on
        // its own, without any back key.
        ActivityPayWeb again = Robolectric.buildActivity(ActivityPayWeb.class, started).setup().get();
        again.findViewById(R.id.ea_pay_delete).performClick();
        assertTrue(again.isFinishing());
        EASdkPlatform.getInstance().sdkLogout(game);
    }
}
