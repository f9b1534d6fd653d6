package easdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the account SDK's server, on this machine: a small HTTP/1.1 server that answers
 * the client's form POSTs from what it is sent and from what it holds in memory (guest accounts
 * per device, players, roles, orders; an order is paid once its store receipt or its pay
 * provider's notification says so). Every answer is the envelope
 * {code, message, result}; code 0 is success. A request without the SDK header is refused.
 */
public class SdkServer implements AutoCloseable {
    /** The game's WeChat app (the merchant's config; the app's res/values/pay.xml wx_app_id). */
    public static final String WECHAT_APP_ID = "wx5f0a1c2b3d4e5f60";
    private final ServerSocket socket;
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, JSONObject> guestByDevice = new HashMap<>();
    private final Map<String, JSONObject> accountByPlayer = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> playerTokens = new HashMap<>();
    private final Map<String, JSONObject> accountByLogin = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();

    /** The phone prefixes that the server offers: a name and its code each. */
    public final java.util.List<String[]> locations = new java.util.concurrent.CopyOnWriteArrayList<>(new String[][]{
            {"台灣", "+886"}, {"香港", "+852"}, {"澳門", "+853"}, {"中國大陸", "+86"},
            {"日本", "+81"}, {"韓國", "+82"}, {"新加坡", "+65"}, {"馬來西亞", "+60"}, {"美國", "+1"}});

    public SdkServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "sdk-server");
        thread.setDaemon(true);
        thread.start();
    }

    private String base() {
        return "http://localhost:" + socket.getLocalPort() + "/";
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

    private void handle(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] requestLine = in.readLine().split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read, and each connection serves one request before it is
        // closed (the reply says Connection: close). A full HTTP/1.1 server also takes chunked
        // bodies and kept-alive connections; here a chunked body, which has no Content-Length, is
        // read as empty.
        char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        int read = 0;
        while (read < body.length) {
            read += in.read(body, read, body.length - read);
        }
        String path = requestLine[1].replaceFirst("^/", "");
        JSONObject answer;
        String header = headers.get("header");
        if (header == null) {
            answer = error(401, "missing SDK header");
        } else {
            answer = answer(path, new JSONObject(URLDecoder.decode(header, "UTF-8")), form(new String(body)));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private synchronized JSONObject answer(String path, JSONObject header, Map<String, String> f) throws Exception {
        switch (path) {
            case "sdk/config":
                return ok(new JSONObject()
                        .put("urlCustomerService", base() + "service/" + header.optString("game_id"))
                        .put("times", System.currentTimeMillis())
                        .put("user_center_privacy_url", base() + "privacy/" + header.optString("app_language"))
                        .put("help_page_url", base() + "help/" + header.optString("app_language"))
                        .put("pull_currency_kg", false)
                        .put("announcement_url", base() + "announcement/" + header.optString("game_id"))
                        .put("au_show", true)
                        .put("full_help", false));
            case "account/guest":
                return ok(guest(header.optString("ndid")));
            case "account/find_guest": {
                JSONObject account = accountByPlayer.get(f.get("player_id"));
                if (account == null || !player(account).optString("recover_code").equals(f.get("recover_code"))) {
                    return error(1001, "player id or recover code is wrong");
                }
                // a recover code recovers the account a few times: the answer says how many are left
                return ok(account.put("residue_times", Math.max(0, account.optInt("residue_times", 5) - 1)));
            }
            case "account/delete": {
                // the account's token or its player's (the player login's)
                JSONObject account = accountByPlayer.get(f.get("player_id"));
                if (account == null || !account.getString("token").equals(f.get("token"))
                        && !f.get("token").equals(playerTokens.get(f.get("player_id")))) {
                    return error(1002, "not logged in");
                }
                accountByPlayer.remove(f.get("player_id"));
                guestByDevice.values().remove(account);
                return ok(new JSONObject());
            }
            case "player/login": {
                JSONObject account = accountByPlayer.get(f.get("player_id"));
                if (account == null || !account.getString("token").equals(f.get("token"))
                        || !account.getString("login_id").equals(f.get("login_id"))) {
                    return error(1002, "not logged in");
                }
                String playerToken = UUID.randomUUID().toString();
                playerTokens.put(f.get("player_id"), playerToken);
                return ok(new JSONObject().put("player_id", f.get("player_id")).put("token", playerToken));
            }
            case "sdk/location_list": {
                JSONArray places = new JSONArray();
                for (String[] place : locations) {
                    places.put(new JSONObject().put("name", place[0]).put("num", place[1]));
                }
                return ok(new JSONObject().put("location_list", places));
            }
            case "account/phone_code": {
                // the SMS that a real server would send: kept in the outbox (sentCode)
                String code = String.valueOf(100000 + (ids.incrementAndGet() * 7919) % 900000);
                sentCodes.put(f.get("prefix") + f.get("phone"), code);
                return ok(new JSONObject());
            }
            case "account/phone_login": {
                if (!checkCode(f)) {
                    return error(1006, "wrong verification code");
                }
                String loginId = "au" + f.get("prefix") + f.get("phone");
                JSONObject account = accountByLogin.get(loginId);
                return ok(account != null ? account : newAccount("au", loginId, f.get("phone")));
            }
            case "account/bind_phone": {
                JSONObject account = loggedIn(f);
                if (account == null) {
                    return error(1002, "not logged in");
                }
                if (!checkCode(f)) {
                    return error(1006, "wrong verification code");
                }
                String loginId = "au" + f.get("prefix") + f.get("phone");
                JSONObject phoneAccount = accountByLogin.get(loginId);
                if (phoneAccount == null) {
                    // the account itself becomes the phone account
                    accountByLogin.remove(account.getString("login_id"));
                    account.put("login_type", "au").put("login_id", loginId);
                    accountByLogin.put(loginId, account);
                    return ok(account);
                }
                // the account's players join the phone account, which its logins now reach
                JSONArray players = account.getJSONArray("player_list");
                for (int i = 0; i < players.length(); i++) {
                    phoneAccount.getJSONArray("player_list").put(players.getJSONObject(i));
                    accountByPlayer.put(players.getJSONObject(i).getString("player_id"), phoneAccount);
                }
                guestByDevice.replaceAll((device, a) -> a == account ? phoneAccount : a);
                accountByLogin.put(account.getString("login_id"), phoneAccount);
                return ok(phoneAccount);
            }
            case "account/third_login": {
                if (f.get("third_id") == null || f.get("third_id").isEmpty() || f.get("third_token") == null || f.get("third_token").isEmpty()) {
                    return error(1007, "no third-party sign-in");
                }
                String loginId = f.get("third_type") + f.get("third_id");
                JSONObject account = accountByLogin.get(loginId);
                if (account == null) {
                    account = newAccount(f.get("third_type"), loginId, f.get("third_name"));
                    account.put("avatar", f.getOrDefault("third_avatar", "")).put("thirds", new JSONArray().put(third(f)));
                }
                return ok(account);
            }
            case "account/bind_third": {
                JSONObject account = loggedIn(f);
                if (account == null) {
                    return error(1002, "not logged in");
                }
                String loginId = f.get("third_type") + f.get("third_id");
                if (accountByLogin.containsKey(loginId)) {
                    return error(1008, "third-party account already bound");
                }
                if (!account.has("thirds")) {
                    account.put("thirds", new JSONArray());
                }
                account.getJSONArray("thirds").put(third(f));
                accountByLogin.put(loginId, account);
                return ok(account);
            }
            case "role/report": {
                if (!accountByPlayer.containsKey(f.get("player_id"))) {
                    return error(1003, "unknown player");
                }
                JSONObject role = new JSONObject(f);
                roles.put(f.get("player_id") + "/" + f.get("game_server_id") + "/" + f.get("game_role_id"), role);
                return ok(role);
            }
            case "order/create": {
                if (!accountByPlayer.containsKey(f.get("player_id")) || f.get("product_id") == null) {
                    return error(1003, "unknown player or product");
                }
                String orderId = "O" + ids.incrementAndGet();
                orders.put(orderId, new JSONObject(f).put("order_id", orderId).put("paid", false)
                        .put("create_time", System.currentTimeMillis()));
                String result = "order_id=" + orderId + "&product_id=" + f.get("product_id") + "&amount=" + f.get("amount");
                if ("wechat".equals(f.get("pay_type"))) {
                    // The prepay id is made up here from the order id. In WeChat Pay, the
                    // merchant's server gets the prepay id from WeChat's unified order call
                    // instead.
                    orders.get(orderId).put("prepay_id", "wx" + orderId);
                    result = wechatPrepay("wx" + orderId);
                }
                return ok(new JSONObject().put("order_id", orderId).put("result", result));
            }
            case "order/receipt": {
                // the store's receipt must name this order (its payload) and its product
                JSONObject order = orders.get(f.get("order_id"));
                JSONObject receipt = new JSONObject(f.containsKey("receipt") ? f.get("receipt") : "{}");
                if (order == null || !receipt.optString("productId").equals(order.getString("product_id"))
                        || !receipt.optString("developerPayload").startsWith("order_id=" + order.getString("order_id") + "&")) {
                    return error(1006, "receipt does not match the order");
                }
                boolean first = !order.getBoolean("paid");
                order.put("paid", true).put("currency", f.get("currency"));
                return ok(new JSONObject().put("order_id", order.getString("order_id")).put("log_data", new JSONArray()
                        .put(new JSONObject().put("log_name", "Purchase").put("is_log", first ? 1 : 0)
                                .put("log_value", new JSONObject().put("revenue", order.optString("amount"))
                                        .put("currency", f.get("currency")).put("content_id", order.getString("product_id"))
                                        .put("pay_channel", "google").put("country", "TW").put("uid", order.optString("player_id"))
                                        .put("serverid", order.optString("server_id")).put("roleid", order.optString("role_id"))
                                        .put("firstConfirm", first ? 1 : 0)))));
            }
            case "order/confirm": {
                JSONObject order = orders.get(f.get("order_id"));
                if (order == null) {
                    return error(1004, "unknown order");
                }
                // paid only when the pay provider has said so (notifyPaid)
                return !order.getBoolean("paid") ? error(1005, "order not paid") : ok(new JSONObject()
                        .put("product_id", order.getString("product_id")).put("product_money", order.optString("amount"))
                        .put("product_money_currency", "CNY").put("pay_type", order.optString("pay_type")).put("country", "TW"));
            }
            // the user center (issue 8): the logged-in account's info, avatar, nickname, password, orders
            case "account/info":
            case "account/update_info":
            case "account/upload_avatar":
            case "account/set_password": {
                JSONObject account = loggedIn(f);
                if (account == null) {
                    return error(1002, "not logged in");
                }
                if (path.equals("account/upload_avatar")) {
                    byte[] image = java.util.Base64.getDecoder().decode(f.getOrDefault("avatar", ""));
                    if (image.length == 0) {
                        return error(1006, "no image");
                    }
                    String imgId = base() + "avatar/" + ids.incrementAndGet() + ".jpg";
                    avatars.put(imgId, image);
                    return ok(new JSONObject().put("img_id", imgId));
                }
                if (path.equals("account/set_password")) {
                    String password = f.getOrDefault("password", "");
                    if (password.length() < 6 || password.length() > 16) {
                        return error(1007, "the password must have 6 to 16 characters");
                    }
                    passwords.put(account.getString("login_id"), password);
                    return ok(new JSONObject());
                }
                if (path.equals("account/update_info")) {
                    if (f.get("avatar") != null) {
                        if (!avatars.containsKey(f.get("avatar"))) {
                            return error(1006, "unknown image");
                        }
                        account.put("avatar", f.get("avatar"));
                    }
                    if (f.get("username") != null) {
                        account.put("username", f.get("username"));
                    }
                }
                return ok(account);
            }
            case "account/change_phone": {
                JSONObject account = loggedIn(f);
                if (account == null || !"au".equals(account.getString("login_type"))) {
                    return error(1002, "not logged in with a phone");
                }
                if (!checkCode(f)) {
                    return error(1006, "wrong verification code");
                }
                String loginId = "au" + f.get("prefix") + f.get("phone");
                if (accountByLogin.containsKey(loginId)) {
                    return error(1008, "the phone has an account");
                }
                accountByLogin.remove(account.getString("login_id"));
                account.put("login_id", loginId);
                accountByLogin.put(loginId, account);
                return ok(account);
            }
            case "account/refresh": {
                // the account of a logged-in player (the player login's token)
                String playerId = f.get("player_id");
                if (playerId == null || !accountByPlayer.containsKey(playerId) || !f.get("token").equals(playerTokens.get(playerId))) {
                    return error(1002, "not logged in");
                }
                return ok(accountByPlayer.get(playerId));
            }
            case "order/list": {
                // the player's orders for the role, newest first; "done" lists the paid ones, "error" the others
                JSONObject extra = new JSONObject(f.getOrDefault("extra", "{}"));
                int offset = extra.optInt("offset", 0);
                int size = Integer.parseInt(f.getOrDefault("page_size", "10"));
                boolean paid = "done".equals(f.get("order_type"));
                java.util.List<JSONObject> matching = new java.util.ArrayList<>();
                for (JSONObject order : orders.values()) {
                    if (order.optString("player_id").equals(f.get("player_id")) && order.optBoolean("paid") == paid
                            && order.optString("server_id").equals(f.get("game_server_id"))
                            && order.optString("role_id").equals(f.get("game_role_id"))) {
                        matching.add(order);
                    }
                }
                matching.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
                JSONArray page = new JSONArray();
                for (int i = offset; i < Math.min(offset + size, matching.size()); i++) {
                    JSONObject order = matching.get(i);
                    page.put(new JSONObject().put("order_id", order.getString("order_id"))
                            .put("product_id", order.optString("product_id"))
                            .put("product_money", order.optString("amount"))
                            .put("create_time", order.optString("create_time"))
                            .put("status", paid ? "done" : "unpay"));
                }
                return ok(new JSONObject().put("order_list", page)
                        .put("extra_for_next_request", new JSONObject().put("offset", offset + page.length()).toString()));
            }
            default:
                return error(404, "no endpoint " + path);
        }
    }

    /** WeChat Pay's parameters for the app's pay request: the prepay order and its signature. */
    private static String wechatPrepay(String prepayId) throws Exception {
        String params = "appid=" + WECHAT_APP_ID + "&partnerid=1900000109&prepayid=" + prepayId
                + "&noncestr=" + UUID.randomUUID().toString().replace("-", "")
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay";
        // This MD5 covers the parameter string as built above, in its own order and with no
        // merchant key. WeChat Pay's sign for an app pay request is instead the MD5, in uppercase
        // hex, of the parameters sorted by name with the merchant's API key appended as key=.
        byte[] sign = MessageDigest.getInstance("MD5").digest(params.getBytes(StandardCharsets.UTF_8));
        return params + "&sign=" + String.format("%032X", new BigInteger(1, sign));
    }

    /** WeChat Pay's notification to the server that the player paid the prepay order. */
    public synchronized boolean notifyPaid(String prepayId) throws Exception {
        // This stands in for WeChat Pay's notification, which WeChat Pay sends as a signed XML
        // POST to the merchant's notify URL. Here a caller passes only the prepay id, and nothing
        // is checked beyond finding the order; an id that no order has gives false.
        for (JSONObject order : orders.values()) {
            if (prepayId.equals(order.optString("prepay_id"))) {
                order.put("paid", true);
                return true;
            }
        }
        return false;
    }

    private JSONObject guest(String deviceId) throws Exception {
        JSONObject account = guestByDevice.get(deviceId);
        if (account == null) {
            String playerId = String.valueOf(ids.incrementAndGet());
            account = new JSONObject()
                    .put("login_type", "ge")
                    .put("login_id", "ge" + playerId)
                    .put("token", UUID.randomUUID().toString())
                    .put("username", "guest" + playerId)
                    .put("player_list", new JSONArray().put(new JSONObject()
                            .put("player_id", playerId)
                            .put("recover_code", String.valueOf(100000 + Math.abs(deviceId.hashCode() % 900000)))));
            guestByDevice.put(deviceId, account);
            accountByPlayer.put(playerId, account);
        }
        return account;
    }

    /** An account of the type with one new player. */
    private JSONObject newAccount(String type, String loginId, String username) throws Exception {
        String playerId = String.valueOf(ids.incrementAndGet());
        JSONObject account = new JSONObject()
                .put("login_type", type)
                .put("login_id", loginId)
                .put("token", UUID.randomUUID().toString())
                .put("username", username)
                .put("player_list", new JSONArray().put(new JSONObject()
                        .put("player_id", playerId)
                        .put("username", username)));
        accountByLogin.put(loginId, account);
        accountByPlayer.put(playerId, account);
        return account;
    }

    /** The account that the request's login id and token show to be logged in, else null. */
    private JSONObject loggedIn(Map<String, String> f) throws Exception {
        for (JSONObject account : accountByPlayer.values()) {
            if (account.getString("login_id").equals(f.get("login_id")) && account.getString("token").equals(f.get("token"))) {
                return account;
            }
        }
        return null;
    }

    /** The code sent to the request's phone: right once. */
    private boolean checkCode(Map<String, String> f) {
        String sent = sentCodes.get(f.get("prefix") + f.get("phone"));
        if (sent == null || !sent.equals(f.get("code"))) {
            return false;
        }
        sentCodes.remove(f.get("prefix") + f.get("phone"));
        return true;
    }

    private static JSONObject third(Map<String, String> f) throws Exception {
        return new JSONObject().put("third_id", f.get("third_id")).put("third_type", f.get("third_type"))
                .put("third_username", f.getOrDefault("third_name", ""));
    }

    /** The last code texted to the phone (prefix and number, "+886912345678"), as its owner reads it. */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** The role last reported for the player on the server, or null. */
    public synchronized JSONObject role(String playerId, String serverId, String roleId) {
        return roles.get(playerId + "/" + serverId + "/" + roleId);
    }

    private static JSONObject player(JSONObject account) throws Exception {
        return account.getJSONArray("player_list").getJSONObject(0);
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("code", 0).put("message", "ok").put("result", result);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
