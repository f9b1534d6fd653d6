package dfgaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dfga analytics server, on this machine (the host that assets/dfga_domain.json
 * names). POST /dfga/upload takes a batch {"device": {...}, "events": [{tid, aid, eid, ...}]},
 * checks it (a device with its package name and udid, each event with a task id and an event id)
 * and keeps the events; it answers {"code":0,"count":n}, or {"code":400,"message":...} with HTTP 400
 * for a batch it refuses.
 */
public class DfgaServer implements AutoCloseable {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public DfgaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dfga/upload", this::handle);
        server.start();
    }

    /** The events received so far, each with the device it came with under "device". */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            JSONObject batch = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject device = batch.getJSONObject("device");
            if (device.optString("pn").isEmpty() || device.optString("udid").isEmpty()) {
                throw new IllegalArgumentException("device without pn or udid");
            }
            JSONArray list = batch.getJSONArray("events");
            List<JSONObject> received = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                if (event.optInt("tid") <= 0 || event.optString("eid").isEmpty()) {
                    throw new IllegalArgumentException("event " + i + " without tid or eid");
                }
                received.add(event.put("device", device));
            }
            synchronized (this) {
                events.addAll(received);
            }
            answer.put("code", 0).put("count", received.size());
        } catch (Exception e) {
            status = 400;
            try {
                answer.put("code", 400).put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // a JSONObject put with a string never fails
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
