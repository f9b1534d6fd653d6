/*
 * Runs initEASdk in its two forms. One passes an explicit pay kind and talks to a local SdkServer
 * on port 18090; the other passes no pay kind and has no server. Each waits on a counter the
 * finish callback increments, then reads SdkCore's state. With the server, the customer service
 * URL comes back with the game id and is also saved in SpCache. Without it, the pay kind comes
 * from resources and the config keeps its default values.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;

import easdkserver.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** initEASdk, both forms: configuration, pay kind, the server's SDK config or its default. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initTakesTheServersConfigAndThePayKind() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        try (SdkServer ignored = new SdkServer(18090)) {
            EASdkPlatform.getInstance().initEASdk(activity, PayKind.Third_TW, finished::incrementAndGet);
            // The wait sits inside the try so the server is still up while init talks to it; the
            // assertions after it need no server.
            Await.until(() -> finished.get() == 1);
        }
        SdkCore core = SdkCore.getInstance();
        assertTrue(core.isInitialized());
        assertEquals(PayKind.Third_TW, core.getPayKind());
        assertEquals(1, core.getGameId());
        // the server answered from the header it was sent (game_id 1)
        assertEquals("http://localhost:18090/service/1", core.getSdkConfig().getUrlCustomerService());
        assertEquals("http://localhost:18090/service/1", SpCache.getCustomServiceUrl(activity));
    }

    @Test
    public void withoutServerInitUsesTheDefaultConfigAndXmlPayKind() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        EASdkPlatform.getInstance().initEASdk(activity, finished::incrementAndGet);
        // Nothing listens on the port here, yet the finish callback still runs once.
        Await.until(() -> finished.get() == 1);
        SdkCore core = SdkCore.getInstance();
        assertTrue(core.isInitialized());
        assertEquals(PayKind.Google, core.getPayKind());
        assertEquals("https://static.sdk.example/help/help_zh-TW.html", core.getAccountHelp());
        assertEquals("http://localhost:18090/service/", core.getSdkConfig().getUrlCustomerService());
    }
}
