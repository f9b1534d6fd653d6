/*
 * Exercises the event store's size cap and its deleted-key report, an upload that fails and keeps
 * its rows, and the upload service under com.tortatix. setUp starts task 3 and waits for the
 * start's getemn row, so every test begins with that row stored. eventIds reads the stored rows in
 * order and is the common check after each step.
 */
package com.wellevia.dfga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.dfga.sdk.service.UploadEventService;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.manager.store.DelKeyStore;
import com.wellevia.dfga.sdk.upload.EventUploader;

import dfgaserver.DfgaServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The store's cap, the upload's failure, and the old root's upload service. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkProcess.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.OVERSEA);
        // the start reports the new environment ("getemn") from its own thread
        SdkProcess.waitFor(() -> eventIds().contains("getemn"));
    }

    @Test
    public void theStoreKeepsTheNewestDbSizeEventsAndTheNextStartReportsTheDeleted() throws Exception {
        // With a cap of 3, getemn plus e1 to e5 make six rows: the three oldest, getemn, e1 and
        // e2, are dropped, and each is counted once in DelKeyStore.
        EventCountManager.getInstance().updateDbSize(activity, 3);
        for (int i = 1; i <= 5; i++) {
            DfgaPlatform.getInstance().uploadEvent(activity, 3, "e" + i, null);
        }
        assertEquals(List.of("e3", "e4", "e5"), eventIds());
        assertEquals(Integer.valueOf(1), DelKeyStore.getDeletedKeys(activity).get("e2"));

        // A second start in the same process stores a delkey event that lists each deleted id with
        // its count, then clears the deleted keys.
        SdkProcess.start();
        DfgaPlatform.getInstance().initAppInfo(activity, 3, 1001, 7, "1.700.7", AccessType.OVERSEA);
        // The delkey row follows e3, e4 and e5, hence index 3.
        JSONObject delkey = new JSONObject(EventCountManager.getInstance().queryEvents(activity, null, 10).get(3).body);
        assertEquals("delkey", delkey.getString("eid"));
        assertEquals("1", delkey.getJSONObject("attrs").getString("e1"));
        assertEquals("1", delkey.getJSONObject("attrs").getString("getemn"));
        assertTrue(DelKeyStore.getDeletedKeys(activity).isEmpty());
    }

    @Test
    public void eventsTheServerDidNotTakeStayForTheNextUpload() throws Exception {
        DfgaPlatform.getInstance().uploadEvent(activity, 3, "levelUp", null);
        // No server is listening, so the upload fails and both rows stay.
        EventUploader.getInstance().upload(activity);
        assertEquals(List.of("getemn", "levelUp"), eventIds());

        try (DfgaServer server = new DfgaServer(18093)) {
            // Once the server is up, the same call sends both rows and deletes them before
            // returning.
            EventUploader.getInstance().upload(activity);
            assertEquals(Collections.emptyList(), eventIds());
            assertEquals(2, server.events().size());
        }
    }

    @Test
    public void theServiceUploadsClientThenMonitorEventsForClientOrMonitor() throws Exception {
        // Stores a monitor row after the client row getemn.
        DfgaPlatform.getInstance().uploadNetCorrect(activity, 3, "login", "POST", 200, null);
        try (DfgaServer server = new DfgaServer(18093)) {
            Intent intent = new Intent(activity, UploadEventService.class)
                    .setAction(UploadEventService.ACTION_CLIENT_OR_MONITOR_LOG_UPLOAD);
            ServiceController<UploadEventService> service = Robolectric.buildService(UploadEventService.class, intent)
                    .create().startCommand(0, 1);
            // The service uploads without the main looper running, so waitFor is enough; the order
            // checked below is client first, monitor second.
            SdkProcess.waitFor(() -> server.events().size() == 2 && eventIds().isEmpty());
            assertEquals("getemn", server.events().get(0).getString("eid"));
            assertEquals("uploadNetCorrect", server.events().get(1).getString("eid"));
            service.destroy();
        }
    }

    private List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (EventCountManager.Row row : EventCountManager.getInstance().queryEvents(activity, null, 10)) {
            // The greedy leading .* makes the last eid in a body win; a body without an eid is
            // kept whole.
            ids.add(row.body.replaceAll(".*\"eid\":\"([^\"]*)\".*", "$1"));
        }
        return ids;
    }
}
