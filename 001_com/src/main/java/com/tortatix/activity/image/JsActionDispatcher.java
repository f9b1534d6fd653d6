/*
 * A singleton that performs the native side of a page's bridge calls and answers each one through
 * its JsCallback. Status codes go out as ErrorManager JSON: 0 for success, -2 for refused input,
 * -3 for a failed request and -4 when no host listener exists. bindSession must run first. It
 * stores the application context used for request headers and device data, and it creates an image
 * handler only when a session is given, so image calls otherwise answer -2. Calls only the host
 * can serve go to its OnJsActionListener, and the reply is checked before it reaches the page.
 * release drops the image handler.
 */
package com.tortatix.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaTracker;
import com.tortatix.activity.manager.ErrorManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.ClientDataHeader;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.JsRequest;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.OpenUrlInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.net.HttpRequest;
import com.tortatix.activity.net.RequestCallback;
import com.tortatix.activity.session.ActivitySession;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UrlUtils;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the native work of the page's calls for the SDK's own page (the bound session's
 * ActivityDialog): requests, links, images, stored values, cookies, device data; what only the
 * host can do (share, user data, custom calls) goes to the host's listener.
 */
public final class JsActionDispatcher {
    private static final JsActionDispatcher INSTANCE = new JsActionDispatcher();
    /**
     * One preferences file serves every page, and keys are stored as given, so equal keys from
     * different pages overwrite each other.
     */
    private static final String DATABASE = "activitysdk_database";

    private Context mContext;
    private BaseImageHandler mImageHandler;

    private JsActionDispatcher() {
    }

    public static JsActionDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Keeping the application context avoids holding the passed activity. Each call replaces the
     * image handler, and a null session leaves none.
     */
    public void bindSession(Context context, ActivitySession session) {
        mContext = context.getApplicationContext();
        mImageHandler = session == null ? null : new ImagePickHandler(session.getDialog());
    }

    private static String result(int code) {
        return ErrorManager.getInstance().getErrorJson(code);
    }

    /** The page's request, signed like the SDK's uploads when a key is named: params + appId + t, then sign. */
    public void handleAjax(String signKey, AjaxInfo ajax, Map<String, String> headers, String channelId, String mediaId,
                           final JsCallback callback) {
        if (!UrlUtils.isSupportedUrl(ajax.getUrl())) {
            callback.respond(result(-2));
            return;
        }
        // The page's params become strings. When a key is named, appId is added only if missing, t
        // is always overwritten with the current milliseconds, and sign is computed over the
        // resulting map. As a result, a page-supplied t is never sent.
        HashMap<String, String> params = JsonUtils.jsonToStringMap(ajax.getParams());
        if (!TextUtils.isEmpty(signKey)) {
            if (!params.containsKey("appId")) {
                params.put("appId", ajax.getAppId());
            }
            params.put("t", String.valueOf(System.currentTimeMillis()));
            params.put("sign", SignUtils.sign(params, signKey));
        }
        // Only a type of "GET", in any case, sends GET; any other type, or none, sends POST.
        HttpRequest request = new HttpRequest(ajax.getUrl(),
                "GET".equalsIgnoreCase(ajax.getType()) ? HttpRequest.Method.GET : HttpRequest.Method.POST);
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addParam(param.getKey(), param.getValue());
        }
        // Configured headers are added after the params. X-Client-Data is added only when
        // withHeader is exactly the string "1".
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        if ("1".equals(ajax.getWithHeader())) {
            request.addHeader("X-Client-Data", ClientDataHeader.getInstance().build(mContext, channelId, mediaId).toString());
        }
        // A success passes the server body to the page unchanged; any failure is logged and
        // answered with -3.
        request.send(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.respond(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.error("ajax failed: " + throwable);
                callback.respond(result(-3));
            }
        });
    }

    /**
     * Only the image handler is told to close; nothing else here is reset.
     */
    public void close() {
        if (mImageHandler != null) {
            mImageHandler.close();
        }
    }

    public void openSafari(Context context, BaseInfo info, JsCallback callback) {
        // Expects an OpenUrlInfo, and a url that UrlUtils rejects answers -2.
        String url = ((OpenUrlInfo) info).getUrl();
        if (!UrlUtils.isSupportedUrl(url)) {
            callback.respond(result(-2));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start a screen. The
        // call answers 0 as soon as the screen is started.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        callback.respond(result(0));
    }

    public void share(ShareInfo info, JsCallback callback, ActivityConfig.OnJsActionListener listener) {
        // Refused only when the url is unsupported and both image and content are empty, so
        // content alone is enough to reach the host.
        if (!UrlUtils.isSupportedUrl(info.getUrl()) && TextUtils.isEmpty(info.getImg())
                && TextUtils.isEmpty(info.getContent())) {
            callback.respond(result(-2));
            return;
        }
        askHost(info, callback, listener);
    }

    public void getUserInfo(BaseInfo info, JsCallback callback, ActivityConfig.OnJsActionListener listener) {
        askHost(info, callback, listener);
    }

    /** "report" goes to the analytics; other types to the host. */
    public void handleCustom(CustomInfo info, JsCallback callback, ActivityConfig.OnJsActionListener listener) {
        // An empty type answers -2. "report" is tracked with the info's event and data and
        // answered 0 without involving the host.
        if (TextUtils.isEmpty(info.getmType())) {
            callback.respond(result(-2));
        } else if ("report".equals(info.getmType())) {
            DfgaTracker.getInstance().trackReport(info.getmEvent(), info.getData());
            callback.respond(result(0));
        } else {
            askHost(info, callback, listener);
        }
    }

    /** The host's answer goes back as it came when it is JSON (-2 otherwise); no listener: -4. */
    private static void askHost(BaseInfo info, final JsCallback callback, ActivityConfig.OnJsActionListener listener) {
        if (listener == null) {
            callback.respond(result(-4));
            return;
        }
        // The host receives info.toString(). A string reply must be valid JSON, or the page gets
        // -2. A map reply is converted to JSON, with "{}" sent when conversion gives null.
        listener.onJsAction(info.toString(), new ResultCallBack() {
            @Override
            public void onResult(String result) {
                callback.respond(JsonUtils.isJsonValid(result) ? result : result(-2));
            }

            @Override
            public void onResultMap(HashMap<String, Object> result) {
                String json = JsonUtils.mapToJsonString(result);
                callback.respond(json == null ? "{}" : json);
            }
        });
    }

    /**
     * The page's line goes to the debug log under tag "page", and to the console under the page's
     * function name and level.
     */
    public void log(LogInfo info) {
        LogUtils.d("page", info.getContent());
        ConsoleManager.getInstance().addLog(info.getFuncname(), info.getContent(), info.getLevel());
    }

    /**
     * The console is attached to this WebView only when it is not already showing, so repeated
     * calls leave a showing console as it is.
     */
    public void showConsole(WebView webView) {
        if (webView != null && !ConsoleManager.getInstance().isShowing()) {
            ConsoleManager.getInstance().init(webView);
        }
    }

    /** The page's stored values: set, get or remove a key; get answers {"key","value"}. */
    public void database(DatabaseInfo info, JsCallback callback, WebView webView) {
        if (TextUtils.isEmpty(info.getKey()) || webView == null) {
            callback.respond(result(-2));
            return;
        }
        SharedPreferences store = webView.getContext().getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        // The key is echoed in every reply, while value is added only for get, where a missing key
        // reads as "". Set and remove use apply, which writes asynchronously, and they answer 0 at
        // once. An unknown action answers -2.
        JSONObject json = new JSONObject();
        try {
            json.put("key", info.getKey());
            if ("set".equals(info.getAction())) {
                store.edit().putString(info.getKey(), info.getValue()).apply();
            } else if ("remove".equals(info.getAction())) {
                store.edit().remove(info.getKey()).apply();
            } else if ("get".equals(info.getAction())) {
                json.put("value", store.getString(info.getKey(), ""));
            } else {
                callback.respond(result(-2));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.respond(ErrorManager.getInstance().getResultJson(0, json));
    }

    /** Expires every cookie the page's address holds. */
    public void clearCookie(BaseInfo info, JsCallback callback, WebView webView, String url) {
        // Checks the url argument, not info. Each name=value pair in the cookie string is reset
        // with an expiry at the epoch, so "a=1; b=2" expires a and b. flush then persists the
        // change.
        if (!UrlUtils.isSupportedUrl(url)) {
            callback.respond(result(-2));
            return;
        }
        CookieManager cookies = CookieManager.getInstance();
        String all = cookies.getCookie(url);
        if (!TextUtils.isEmpty(all)) {
            for (String cookie : all.split(";")) {
                String name = cookie.split("=")[0].trim();
                cookies.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
            cookies.flush();
        }
        callback.respond(result(0));
    }

    public void getDeviceInfo(JsCallback callback, WebView webView, String url, String channelId, String mediaId) {
        // Uses the WebView's context when there is one, and otherwise the context stored by
        // bindSession. putOpt leaves url out when it is null.
        JSONObject device = ClientDataHeader.getInstance().build(webView == null ? mContext : webView.getContext(), channelId, mediaId);
        try {
            device.putOpt("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.respond(ErrorManager.getInstance().getResultJson(0, device));
    }

    public void uploadImage(Context context, BaseInfo info, JsCallback callback) {
        // Needs a handler from bindSession with a session, and a JsRequest; otherwise the call
        // answers -2. After that, the handler answers the callback itself.
        if (mImageHandler == null || !(info instanceof JsRequest)) {
            callback.respond(result(-2));
            return;
        }
        mImageHandler.handleUpload(context, (JsRequest) info, callback);
    }

    public void pickImage(Context context, BaseInfo info, JsCallback callback) {
        if (mImageHandler == null || !(info instanceof JsRequest)) {
            callback.respond(result(-2));
            return;
        }
        mImageHandler.handlePick(context, (JsRequest) info, callback);
    }

    /**
     * Forwards the results of screens the image handler started; they are ignored when no handler
     * is bound.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImageHandler != null) {
            mImageHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After this call, image calls answer -2 until bindSession runs again with a session.
     */
    public void release() {
        if (mImageHandler != null) {
            mImageHandler.release();
            mImageHandler = null;
        }
    }
}
