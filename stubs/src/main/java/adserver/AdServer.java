package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ad SDK's server (the app's ad_url), on this machine. POST "static" with the form
 * fields gameId and ostype answers the game's ad configuration as JSON: code 0 with the Adbert ids
 * of a game it holds (see configure), code 1 for a game it doesn't hold, code 2 for another OS.
 */
public class AdServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String[]> adbertByGame = new ConcurrentHashMap<>();
    /** The form of each request, oldest first. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/static", this::config);
        server.start();
    }

    /** The game's ad settings, as the ad network's console gives them. */
    public void configure(String gameId, String adbertGameId, String adbertApplyId) {
        adbertByGame.put(gameId, new String[]{adbertGameId, adbertApplyId});
    }

    private void config(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
            return;
        }
        Map<String, String> form = form(read(exchange.getRequestBody()));
        requests.add(form);
        JSONObject answer = new JSONObject();
        try {
            String[] adbert = adbertByGame.get(String.valueOf(form.get("gameId")));
            if (!"android".equals(form.get("ostype"))) {
                answer.put("code", 2).put("message", "unsupported ostype " + form.get("ostype"));
            } else if (adbert == null) {
                answer.put("code", 1).put("message", "unknown game " + form.get("gameId"));
            } else {
                answer.put("code", 0).put("ADBERT_GAME_ID", adbert[0]).put("ADBERT_APPLY_ID", adbert[1]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
