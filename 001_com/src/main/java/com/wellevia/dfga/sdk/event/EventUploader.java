/*
 * Builds the event with DfgaPlatform.toEvent for the task of the latest initAppInfo and inserts it
 * as a client event. It then hands that single row to the upload package's EventUploader on a new
 * thread. deleteEvents runs only after post returns true.
 */
package com.wellevia.dfga.sdk.event;

import android.content.Context;

import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.config.ConfigLoader;
import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.manager.DomainConfig;
import com.wellevia.dfga.sdk.manager.TaskInfoManager;
import com.wellevia.dfga.sdk.model.TaskInfo;
import com.wellevia.dfga.sdk.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports one event at once (the crash event "2004"): it is stored first, then sent to the report
 * host on its own thread; if that fails it stays in the store for the next upload round.
 */
public class EventUploader {
    private static final EventUploader INSTANCE = new EventUploader();

    private EventUploader() {
    }

    public static EventUploader getInstance() {
        return INSTANCE;
    }

    public void upload(final Context context, int appVersion, String eventId, String log, Map<String, String> map) {
        if (ConfigLoader.getConfig() == null) {
            Logger.e("event " + eventId + " not reported: initAppInfo was not called");
            return;
        }
        // Unlike DfgaPlatform.store, this path does not check the task; if getTaskInfo returns
        // null, toEvent fills tid, aid and cid with 0.
        int tid = ConfigLoader.getConfig().taskId;
        TaskInfo task = TaskInfoManager.getInstance().getTaskInfo(context, tid);
        // The copy needs a non-null map; log and appVersion replace any keys of the same name.
        Map<String, String> attrs = new HashMap<>(map);
        attrs.put("log", log);
        attrs.put("appVersion", String.valueOf(appVersion));
        String body = DfgaPlatform.toEvent(task, eventId, attrs).toString();
        long id = EventCountManager.getInstance().insertEvent(context, EventCountManager.KIND_CLIENT, tid, eventId, body);
        if (id == -1) {
            Logger.e("event " + eventId + " not stored");
            return;
        }
        // The row carries the id that insertEvent returned, so the delete after a successful post
        // removes only this event.
        final List<EventCountManager.Row> rows = Collections.singletonList(new EventCountManager.Row(id, body));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The upload class is named in full because it shares this class's simple
                    // name.
                    if (com.wellevia.dfga.sdk.upload.EventUploader.post(DomainConfig.getInstance().getReportHost(),
                            com.wellevia.dfga.sdk.upload.EventUploader.batch(context, rows))) {
                        EventCountManager.getInstance().deleteEvents(context, rows);
                    }
                } catch (Exception e) {
                    Logger.e("report of event " + rows.get(0).id + " failed: " + e);
                }
            }
        }, "DfgaReport-Thread").start();
    }
}
