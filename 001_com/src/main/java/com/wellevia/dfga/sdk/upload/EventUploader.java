/*
 * Drains the event store in batches of up to 100 rows. Each batch is wrapped with the device info
 * map and posted to the primary host, or to the backup host if that fails. A batch leaves the
 * store only after a server accepts it. The store is queried again after each delete, so the loop
 * ends on an empty query, or at the first batch both hosts reject. send is synchronized on the
 * singleton, so concurrent calls run one after another instead of reading the same rows.
 */
package com.wellevia.dfga.sdk.upload;

import android.content.Context;

import com.wellevia.dfga.sdk.db.EventCountManager;
import com.wellevia.dfga.sdk.manager.AccessManager;
import com.wellevia.dfga.sdk.manager.DomainConfig;
import com.wellevia.dfga.sdk.utils.ExecutorProvider;
import com.wellevia.dfga.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends the stored events to the analytics server ({host}/dfga/upload, the backup host when the
 * host fails), in batches with the device's info; the events the server took leave the store, the
 * others stay for the next round.
 */
public class EventUploader {
    private static final int BATCH = 100;
    private static final EventUploader INSTANCE = new EventUploader();

    private EventUploader() {
    }

    public static EventUploader getInstance() {
        return INSTANCE;
    }

    /** Client and monitor events. */
    public void upload(Context context) {
        send(context, null);
    }

    /** Client events (true) or monitor events (false). */
    public void upload(Context context, boolean isClient) {
        send(context, isClient ? EventCountManager.KIND_CLIENT : EventCountManager.KIND_MONITOR);
    }

    private synchronized void send(Context context, String kind) {
        ExecutorProvider.setContext(context);
        EventCountManager store = EventCountManager.getInstance();
        try {
            // The query runs again after every deletion, so each pass sees only the rows still
            // stored, and an empty list ends the loop.
            for (List<EventCountManager.Row> rows = store.queryEvents(context, kind, BATCH); !rows.isEmpty();
                 rows = store.queryEvents(context, kind, BATCH)) {
                JSONObject batch = batch(context, rows);
                // The backup host is tried only when the primary post returns false. If both fail,
                // the method returns at once, leaving this batch and any later ones stored.
                if (!post(DomainConfig.getInstance().getHost(), batch)
                        && !post(DomainConfig.getInstance().getBackupHost(), batch)) {
                    Logger.e("upload failed, " + rows.size() + " events kept");
                    return;
                }
                // Rows are removed only after a server accepted them, so a failure before this
                // line leaves them for the next call.
                store.deleteEvents(context, rows);
                Logger.d("uploaded " + rows.size() + " events");
            }
        } catch (Exception e) {
            Logger.e("upload error: " + e);
        }
    }

    /**
     * Each row body must be a JSON object string, or the JSONObject constructor throws and send
     * aborts. The result has the form {"device":{...},"events":[...]}, with events in row order.
     */
    public static JSONObject batch(Context context, List<EventCountManager.Row> rows) throws Exception {
        JSONArray events = new JSONArray();
        for (EventCountManager.Row row : rows) {
            events.put(new JSONObject(row.body));
        }
        Map<String, String> device = AccessManager.getInstance().getDeviceInfoMap(context);
        return new JSONObject().put("device", new JSONObject(device)).put("events", events);
    }

    /** True when the server at host took the batch ({"code":0}). */
    public static boolean post(String host, JSONObject batch) {
        // A host equal to the text "NULL" counts as absent and fails without any network request.
        if ("NULL".equals(host)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(host + "/dfga/upload").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("upload to " + host + ": HTTP " + connection.getResponseCode());
                return false;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    answer.write(buffer, 0, n);
                }
            }
            // A missing or non-numeric code gives -1 and so a failure; a body that is not JSON
            // throws and is caught below. For example, {"code":0} gives true and {"code":3} gives
            // false.
            return new JSONObject(answer.toString("UTF-8")).optInt("code", -1) == 0;
        } catch (Exception e) {
            Logger.e("upload to " + host + ": " + e);
            return false;
        } finally {
            // The finally block disconnects on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
