/*
 * Checks what DfgaPlatform.initAppInfo sets running: the crash handler's report and its handoff,
 * the lifecycle tracking of foreground and background, and the ids in the EASDK header. setUp
 * resets the process state and starts task 3 for every test. It collects the uuid in a field that
 * only the header test waits for.
 */
package com.wellevia.dfga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.appsflyer.AppsFlyerLib;
import com.tortatix.easdk_lib.bean.Header;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.manager.LifeCycleCallbackManager;

import dfgaserver.DfgaServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** What the SDK's start sets going: crash reports, lifecycle tracking, the header's ids. */
@RunWith(RobolectricTestRunner.class)
public class StartedPartsTest {
    private Activity activity;
    private final AtomicReference<String> uuid = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        SdkProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.OVERSEA, uuid::set);
    }

    @Test
    public void aCrashIsReportedAsEvent2004ThenHandedToThePreviousHandler() throws Exception {
        try (DfgaServer server = new DfgaServer(18093)) {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // waitFor leaves the main looper idle, so the 2004 report must reach the server from
            // the crashing thread itself.
            SdkProcess.waitFor(() -> DfgaPlatformTest.received(server, "2004") != null);
            JSONObject attrs = DfgaPlatformTest.received(server, "2004").getJSONObject("attrs");
            // The log attribute has the form of Throwable.toString: the class name, then the
            // message.
            assertEquals("java.lang.IllegalStateException: boom", attrs.getString("log"));
            assertTrue(attrs.getString("stackTrace").contains("boom"));
            // Joining first ensures that the handoff to the previous handler, the Recorder
            // installed by SdkProcess.start, has finished.
            thread.join(10000);
            assertEquals("boom", SdkProcess.PREVIOUS_HANDLER.received.getMessage());
        }
    }

    @Test
    public void theLifecycleCallbacksTellWhetherTheAppIsInTheBackground() {
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(LifeCycleCallbackManager.getInstance().isRunningInBackground());
        // Pausing and stopping this activity is expected to turn isRunningInBackground to true.
        other.pause().stop();
        assertTrue(LifeCycleCallbackManager.getInstance().isRunningInBackground());
    }

    @Test
    public void theHeaderCarriesTheFetchedAdvertisingIdAndAppsFlyersId() throws Exception {
        // Awaits the uuid callback so that the start's id fetching has finished before the header
        // is built.
        SdkProcess.await(() -> uuid.get() != null);
        JsonObject header = JsonParser.parseString(Header.getHeaderJson(activity)).getAsJsonObject();
        assertEquals(AdvertisingIdClient.ID, header.get("ad_id").getAsString());
        String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        assertFalse(afId.isEmpty());
        assertEquals(afId, header.get("af_id").getAsString());
    }
}
