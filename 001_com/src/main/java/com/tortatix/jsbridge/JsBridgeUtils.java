package com.tortatix.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The URL forms of the bridge: the page answers with yy://return/[id]/[data], and native scripts
 * javascript:WebViewJavascriptBridge.[name](...) are answered under the key [name].
 */
public final class JsBridgeUtils {
    private static final String RETURN_PREFIX = "yy://return/";
    private static final String SCRIPT_PREFIX = "javascript:WebViewJavascriptBridge.";
    /** The page's side of the bridge, in assets. */
    private static final String BRIDGE_SCRIPT = "WebViewJavascriptBridge.js";

    private JsBridgeUtils() {
    }

    /** yy://return/_fetchQueue/[...] gives _fetchQueue. */
    public static String getCallbackId(String returnUrl) {
        String rest = returnUrl.substring(RETURN_PREFIX.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** yy://return/_fetchQueue/[...] gives [...]; null when the URL carries no data. */
    public static String extractData(String returnUrl) {
        String rest = returnUrl.substring(RETURN_PREFIX.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    /** javascript:WebViewJavascriptBridge._fetchQueue(); gives _fetchQueue. */
    public static String getScriptKey(String jsUrl) {
        String name = jsUrl.startsWith(SCRIPT_PREFIX) ? jsUrl.substring(SCRIPT_PREFIX.length()) : jsUrl;
        int paren = name.indexOf('(');
        return paren < 0 ? name : name.substring(0, paren);
    }

    /** Runs the bridge script (the asset named, or the SDK's own when empty) in the current page. */
    public static void injectBridge(WebView webView, String assetName) {
        String name = TextUtils.isEmpty(assetName) ? BRIDGE_SCRIPT : assetName;
        try (InputStream in = webView.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            webView.loadUrl("javascript:" + new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
