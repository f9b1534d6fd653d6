/*
 * Checks that events logged through OneSDKAnalyticsAPI land in the dfga event store with the task,
 * version and attributes of their source. The game's events go under task 3, the SDK's login under
 * task 2, and its network errors become monitor rows. setUp plays the OneSDK host by setting the
 * net mode, the app info and the game activity. tearDown puts the static net mode and activity
 * back, because Robolectric keeps static state between tests. The store is read directly, with no
 * server and no waiting.
 */
package com.wellevia.dfga;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevFacade;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKContext;
import com.wellevia.dfga.sdk.db.EventCountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** OneSDK's analytics API logs the game's events and the SDK's own through dfga. */
@RunWith(RobolectricTestRunner.class)
public class OneSdkAnalyticsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the OneSDK host's part: its settings and the game's activity
        DownloadParams.setNetMode(DownloadParams.NetMode.MAINLAND);
        // App id 1001 set here is the aid that the stored game event carries.
        OneSDKDevFacade.INSTANCE.setAppInfo(1001, "key", 7);
        OneSDKContext.setGameActivity(activity);
    }

    @After
    public void tearDown() {
        DownloadParams.setNetMode(DownloadParams.NetMode.OVERSEAS_Taiwan);
        OneSDKContext.setGameActivity(null);
    }

    @Test
    public void theGamesEventsAndTheSdksOwnReachTheStoreUnderTheirTasks() throws Exception {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("stage", "2");
        OneSDKAnalyticsAPI.getInstance().logEvent("stageClear", attrs);
        OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().logLoginSDK("u1");
        // A network error is stored as a monitor row, tagged with the library Volley-OneSdk.
        OneSDKAnalyticsAPI.getInstance().getOneSDKAnalytics().uploadNetError("login", "POST", "timeout", null);

        // No looper is run before these reads, so the logging calls must have written their rows
        // by the time they return.
        JSONObject game = event("stageClear");
        assertEquals(3, game.getInt("tid"));
        assertEquals(1001, game.getInt("aid"));
        assertEquals("1.700.7", game.getString("ver"));
        assertEquals("2", game.getJSONObject("attrs").getString("stage"));
        JSONObject login = event("loginSDK");
        assertEquals(2, login.getInt("tid"));
        assertEquals("4.3.1", login.getString("ver"));
        assertEquals("u1", login.getJSONObject("attrs").getString("userid"));
        JSONObject net = new JSONObject(EventCountManager.getInstance()
                .queryEvents(activity, EventCountManager.KIND_MONITOR, 10).get(0).body);
        assertEquals("uploadNetError", net.getString("eid"));
        assertEquals("Volley-OneSdk", net.getJSONObject("attrs").getString("lib"));
    }

    /**
     * Looks only at the first 10 client rows, and fails the test, naming the event, when it is
     * missing.
     */
    private JSONObject event(String eventId) throws Exception {
        for (EventCountManager.Row row : EventCountManager.getInstance().queryEvents(activity, EventCountManager.KIND_CLIENT, 10)) {
            JSONObject event = new JSONObject(row.body);
            if (eventId.equals(event.getString("eid"))) {
                return event;
            }
        }
        throw new AssertionError(eventId + " not stored");
    }
}
