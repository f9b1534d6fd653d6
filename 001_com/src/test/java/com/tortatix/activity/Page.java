package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stands in for a web page under Robolectric, where no page script runs: it hands the app's
 * WebViewClient the events and yy:// URLs the page's bridge script sends, and reads what the app
 * sends back through _handleMessageFromNative.
 */
public final class Page {
    final WebView web;
    final String url;
    private final WebViewClient client;

    Page(WebView web, String url) {
        this.web = web;
        this.url = url;
        // The client is taken once here; a client set on the web view later is not seen.
        this.client = shadowOf(web).getWebViewClient();
    }

    /**
     * A load that succeeds: started, then finished, with no error between.
     */
    void load() {
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    /** The page's callHandler("callWmNative", data, callback): the queue is fetched, then returned. */
    void call(String callbackId, String data) throws Exception {
        send(new JSONObject().put("handlerName", "callWmNative").put("data", data).put("callbackId", callbackId));
    }

    /** The page's answer to a message that the app sent it. */
    void reply(String responseId, String data) throws Exception {
        send(new JSONObject().put("responseId", responseId).put("responseData", data));
    }

    private void send(JSONObject message) throws Exception {
        shadowOf(web).pushEntryToHistory(url); // a javascript: URL doesn't change a real page's address
        // The app must consume the queue signal and answer by loading the _fetchQueue script.
        assertTrue(client.shouldOverrideUrlLoading(web, request("yy://__QUEUE_MESSAGE__/")));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastLoadedUrl());
        // The same reason as above, after the fetch's javascript: load.
        shadowOf(web).pushEntryToHistory(url);
        // The queue is a JSON array of this one message, URL-encoded after the return/_fetchQueue/
        // path.
        String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(web, request("yy://return/_fetchQueue/" + queue)));
    }

    /** The last message the app sent the page. */
    JSONObject lastMessage() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the trailing "');" to keep the string literal's body.
        String literal = js.substring(prefix.length(), js.length() - 3);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A backslash before any character but u, t, r, n, b or f is dropped, so \' gives '
            // and \\ gives \. The escapes that JSON shares are left for JSONObject to read.
            if (c == '\\' && "utrnbf".indexOf(literal.charAt(i + 1)) < 0) {
                c = literal.charAt(++i); // as JavaScript reads the string literal
            }
            json.append(c);
        }
        return new JSONObject(json.toString());
    }

    /** The answer to the page's call with this callback id (waits for it on the main thread). */
    JSONObject answer(String callbackId) throws Exception {
        await(() -> {
            try {
                return callbackId.equals(lastMessage().optString("responseId"));
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
        return new JSONObject(lastMessage().getString("responseData"));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // 10 s deadline. The main looper runs between checks so posted answers arrive. The last
        // check decides.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static WebResourceRequest request(String url) {
        // Defaults to the main frame, as for a page navigation.
        return request(url, true);
    }

    /** A request of a page (mainFrame) or of one of its images, scripts or icons. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
