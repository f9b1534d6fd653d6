package speechserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the speech SDK's servers (recognition, offline voice upload and error-log upload,
 * all at /index.cgi), on this machine. It does not recognize speech: it checks each upload
 * (sequence_no, voice_length against the "voice_content=" body) and answers in the recognition
 * protocol's GBK JSON with what it received, one sentence per chunk ("chunk N: L bytes"); the last
 * chunk (negative sequence_no) answers with the whole recording ("N chunks: L bytes"), or with no
 * result when it held no audio. A malformed upload gets HTTP 400.
 */
public class RecognitionServer {
    private static final String PREFIX = "voice_content=";
    private static final Charset GBK = Charset.forName("GBK");

    private final HttpServer server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<Integer, Integer>> sessions = new LinkedHashMap<>();

    public RecognitionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.cgi", this::handle);
        server.start();
    }

    /** host:port to point the SDK's requests at. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Query parameters of each request received, with its S-COOKIE header under "S-COOKIE". */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        query.put("S-COOKIE", exchange.getRequestHeaders().getFirst("S-COOKIE"));
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(query);
        String answer = "na_err".equals(query.get("cmd")) ? "" : recognize(query, body);
        byte[] out = answer == null ? new byte[0] : answer.getBytes(GBK);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String recognize(Map<String, String> query, byte[] body) {
        int sequence;
        int length;
        try {
            sequence = Integer.parseInt(query.get("sequence_no"));
            length = Integer.parseInt(query.get("voice_length"));
        } catch (NumberFormatException e) {
            return null;
        }
        boolean prefixed = body.length >= PREFIX.length()
                && new String(body, 0, PREFIX.length(), StandardCharsets.US_ASCII).equals(PREFIX);
        if (!prefixed || length < 0 || length > body.length - PREFIX.length()) {
            return null;
        }
        if (sequence == 0) {
            return "{\"status\":1,\"message\":\"start\",\"amount\":0,\"content\":[]}";
        }
        int chunks;
        int bytes = 0;
        synchronized (sessions) {
            // length of each chunk of this recording by its number; a chunk sent again counts once
            Map<Integer, Integer> recording =
                    sessions.computeIfAbsent(query.get("imei_no") + "/" + query.get("start_time"), k -> new TreeMap<>());
            recording.put(Math.abs(sequence), length);
            chunks = recording.size();
            for (int chunk : recording.values()) {
                bytes += chunk;
            }
        }
        String sentence = sequence > 0 ? "chunk " + sequence + ": " + length + " bytes"
                : chunks + " chunks: " + bytes + " bytes";
        int amount = bytes > 0 ? 1 : 0;
        return "{\"status\":2,\"message\":\"ok\",\"amount\":" + amount + ",\"content\":[{\"num\":1,\"res\":[\""
                + sentence + "\"],\"con\":[1.0]}]}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
