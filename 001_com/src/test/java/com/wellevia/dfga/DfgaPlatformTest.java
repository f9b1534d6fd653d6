/*
 * Drives the analytics SDK through DfgaPlatform under Robolectric and checks the results in its
 * local event store and on a local DfgaServer. Each test first resets the SDK's once-per-process
 * state with SdkProcess.start. A task's events are accepted only after initAppInfo has started
 * that task. Saving device info, handing over the uuid and uploading all happen in posted work, so
 * the tests step the main looper with SdkProcess.await until the expected state appears.
 */
package com.wellevia.dfga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.manager.CrashHandler;
import com.wellevia.dfga.sdk.manager.InitManager;
import com.wellevia.dfga.sdk.manager.TaskInfoManager;
import com.wellevia.dfga.sdk.model.DeviceInfo;
import com.wellevia.dfga.sdk.model.TaskInfo;
import com.wellevia.framework.base.device.DeviceUtils;

import dfgaserver.DfgaServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** initAppInfo starts the SDK; events are stored, then uploaded by the scheduler, round after round. */
@RunWith(RobolectricTestRunner.class)
public class DfgaPlatformTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the static SDK state before the activity is built, so each test starts as a fresh
        // process would.
        SdkProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initAppInfoSavesTheTaskStartsTheSdkAndHandsOverTheUuid() throws Exception {
        AtomicReference<String> uuid = new AtomicReference<>();
        // Starts task 3 with app id 1001, channel 7 and task version 1.700.7, as the TaskInfo read
        // back below shows; the uuid arrives later through the callback.
        DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.OVERSEA, uuid::set);
        // The callback has not run when initAppInfo returns, so the main looper is stepped until
        // it does.
        SdkProcess.await(() -> uuid.get() != null);
        assertFalse(uuid.get().isEmpty());
        assertEquals(DeviceUtils.getDeviceUUID(activity), uuid.get());

        TaskInfo task = TaskInfoManager.getInstance().getTaskInfo(activity, 3);
        assertEquals(1001, task.getAppId());
        assertEquals(7, task.getChannelId());
        assertEquals("1.700.7", task.getTaskVersion());
        assertTrue(InitManager.isInitialized());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Device info is written after the start returns, so the test waits for it before reading
        // it.
        SdkProcess.await(() -> EventCountManager.getInstance().queryDeviceInfo(activity) != null);
        DeviceInfo saved = EventCountManager.getInstance().queryDeviceInfo(activity);
        assertEquals("tw.com.solnerex.pwm", saved.getPn());
        assertEquals("2.16.0", saved.getSdk());
    }

    @Test
    public void onTheMainlandTheUuidFollowsTheMiitOaidAndAdstartIsSentOnce() throws Exception {
        AtomicReference<String> uuid = new AtomicReference<>();
        // Starts twice in one process, clearing the uuid before each start and awaiting it after;
        // a second start that repeated adstart would make the count below 2.
        for (int i = 0; i < 2; i++) {
            uuid.set(null);
            DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.MAIN_LAND, uuid::set);
            SdkProcess.await(() -> uuid.get() != null);
        }
        assertEquals(IdSupplier.OAID, DeviceUtils.getMiitOAID(activity));
        assertEquals(DeviceUtils.getDeviceUUID(activity), uuid.get());
        int adstart = 0;
        // Counts adstart among the first 10 stored rows by matching its eid in the raw JSON body.
        for (EventCountManager.Row row : EventCountManager.getInstance().queryEvents(activity, null, 10)) {
            adstart += row.body.contains("\"eid\":\"adstart\"") ? 1 : 0;
        }
        assertEquals(1, adstart);
    }

    @Test
    public void eventsAreStoredThenUploadedByTheSchedulerAndLeaveTheStore() throws Exception {
        // Uploads go to a local server on port 18093; closing it at the end of the block frees the
        // port for the next test.
        try (DfgaServer server = new DfgaServer(18093)) {
            DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.OVERSEA);
            assertTrue(DfgaPlatform.getInstance().uploadEvent(activity, 3, "levelUp", Collections.singletonMap("level", "5")));
            // Passes channel 7, error code 401 and a message; the code comes back as
            // attrs.errorCode, and this event is the only row of the monitor kind.
            assertTrue(DfgaPlatform.getInstance().gameLoginError(activity, "7", "401", "token expired"));
            assertEquals(1, EventCountManager.getInstance().getEventCount(activity, EventCountManager.KIND_MONITOR));

            // Stepping the looper half a second at a time lets the upload scheduler fire its
            // rounds.
            SdkProcess.await(() -> received(server, "levelUp") != null && received(server, "gameLoginError") != null);
            JSONObject event = received(server, "levelUp");
            assertEquals(1001, event.getInt("aid"));
            assertEquals("5", event.getJSONObject("attrs").getString("level"));
            assertEquals("tw.com.solnerex.pwm", event.getJSONObject("device").getString("pn"));
            assertEquals("401", received(server, "gameLoginError").getJSONObject("attrs").getString("errorCode"));
            SdkProcess.await(() -> EventCountManager.getInstance().queryEvents(activity, null, 10).isEmpty());

            // later rounds send what came since
            assertTrue(DfgaPlatform.getInstance().uploadEvent(activity, 3, "stageClear", null));
            SdkProcess.await(() -> received(server, "stageClear") != null);
        }
    }

    @Test
    public void anEventOfATaskNotInitialisedIsNotStored() {
        // Task 9 was never started, so the call returns false and writes nothing; setUp starts no
        // task, so the store is empty too.
        assertFalse(DfgaPlatform.getInstance().uploadEvent(activity, 9, "levelUp", null));
        assertTrue(EventCountManager.getInstance().queryEvents(activity, null, 10).isEmpty());
    }

    /**
     * Returns the first event the server holds with the given eid, or null, so it can serve as an
     * await condition; StartedPartsTest uses it as well.
     */
    static JSONObject received(DfgaServer server, String eventId) {
        for (JSONObject event : server.events()) {
            if (eventId.equals(event.optString("eid"))) {
                return event;
            }
        }
        return null;
    }
}
