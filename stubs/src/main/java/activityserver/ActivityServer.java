package activityserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web activity pages' server (image uploads and the pages' requests), on this
 * machine: a small HTTP/1.1 server. A request's params (query, form or multipart fields) must
 * carry a valid "sign" when the server has a key: md5 of the values in key order, then the key
 * (as the app signs). A multipart upload's files are kept and answered with their address and
 * size; other requests are answered with the params and the X-Client-Data header they came with.
 * Every answer is {code, message, result}; code 0 is success.
 */
public class ActivityServer implements AutoCloseable {
    private final ServerSocket socket;
    private final String signKey;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** signKey null: requests are not checked. */
    public ActivityServer(int port, String signKey) throws IOException {
        this.signKey = signKey;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "activity-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
    }

    /** An uploaded file by the name its address ends with; null when there is none. */
    public byte[] file(String name) {
        return files.get(name);
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (Exception ignored) {
                // a broken connection ends only that request
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                out.write(b);
            }
        }
        return out.toString("ISO-8859-1");
    }

    private void handle(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        String[] requestLine = line(in).split(" ");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String l = line(in); !l.isEmpty(); l = line(in)) {
            int colon = l.indexOf(':');
            headers.put(l.substring(0, colon).trim(), l.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
        String target = requestLine[1];
        Map<String, String> params = new TreeMap<>();
        int query = target.indexOf('?');
        if (query >= 0) {
            form(target.substring(query + 1), params);
            target = target.substring(0, query);
        }
        String type = headers.getOrDefault("Content-Type", "");
        Map<String, byte[]> uploads = new TreeMap<>();
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = target.replaceFirst("^/", "");
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            respond(client, "application/octet-stream", files.get(path.substring(6)));
            return;
        }
        JSONObject answer = new JSONObject();
        JSONObject result = new JSONObject();
        if (signKey != null && !sign(params).equals(params.get("sign"))) {
            answer.put("code", 401).put("message", "bad sign");
        } else if (!uploads.isEmpty()) {
            for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
                String name = files.size() + 1 + "_" + upload.getKey();
                files.put(name, upload.getValue());
                result.put("url", url("files/" + name)).put("size", upload.getValue().length);
            }
            answer.put("code", 0).put("message", "success");
        } else {
            result.put("params", new JSONObject(params)).putOpt("clientData", headers.get("X-Client-Data"));
            answer.put("code", 0).put("message", "success");
        }
        answer.put("result", result);
        respond(client, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("sign")) {
                text.append(param.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(signKey).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void form(String text, Map<String, String> params) throws Exception {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Fields go to params, files (parts with a filename) to uploads by file name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                uploads.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static void respond(Socket client, String type, byte[] bytes) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
