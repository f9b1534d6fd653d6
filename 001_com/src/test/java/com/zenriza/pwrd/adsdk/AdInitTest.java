/*
 * Checks that ADSDKPlatform.initAD, given the launched game activity, asks a local AdServer for
 * the game's ad config and hands the two configured values to AdbertTrace. It also checks that
 * nothing is sent when the config fails or no server answers. AdbertTrace.sent is static, so setUp
 * empties it to keep one test's traces out of the next.
 */
package com.zenriza.pwrd.adsdk;

import android.content.Intent;
import android.os.Looper;

import com.adbert.AdbertTrace;
import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's ADSDKPlatform.initAD: the ad config from the ad server, then the Adbert trace. */
@RunWith(RobolectricTestRunner.class)
public class AdInitTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AdbertTrace.sent.clear();
    }

    /**
     * Polls for up to 10 seconds. Each 10 ms round idles the Robolectric main looper so results
     * posted back to it get delivered; the final assert fails with "timed out" if the condition
     * never held.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void initSendsTheAdbertTraceOfTheGamesAdConfig() throws Exception {
        try (AdServer server = new AdServer(18094)) {
            // Game id "1" is mapped to two values, and the trace is expected to carry exactly
            // these, in this order.
            server.configure("1", "adbert-game-7", "apply-42");
            ADSDKPlatform.initAD(game);
            until(() -> AdbertTrace.sent.size() == 1);
            Map<String, String> request = server.requests.get(0);
            assertEquals("1", request.get("gameId"));
            assertEquals("android", request.get("ostype"));
        }
        // This is checked after the server has closed; the trace was already recorded while the
        // server was up, which the wait above required.
        assertArrayEquals(new String[]{"adbert-game-7", "apply-42"}, AdbertTrace.sent.get(0));
    }

    @Test
    public void aFailedAdConfigSendsNoTrace() throws Exception {
        try (AdServer server = new AdServer(18094)) {
            // the server doesn't know the game: code 1
            ADSDKPlatform.initAD(game);
            // No configure call was made, so the server has no config for this game. Waiting for
            // its single request makes sure initAD reached the server before the try block closes
            // it.
            until(() -> server.requests.size() == 1);
        }
        // no server at all
        ADSDKPlatform.initAD(game);
        // With no server listening there is no request to wait on, so a fixed sleep and one idle
        // give any late callback a chance to run before the empty check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AdbertTrace.sent.size());
    }
}
