package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaTracker;
import com.tortatix.activity.image.JsActionDispatcher;
import com.tortatix.activity.manager.ResourceProvider;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.utils.UrlUtils;
import com.tortatix.jsbridge.JsBridgeUtils;
import com.tortatix.jsbridge.JsCallback;
import com.tortatix.jsbridge.JsHandler;
import com.tortatix.jsbridge.JsMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class WebViewBridge {
    // 封装Java<->JS的通信
    Map<String, JsCallback> responseCallbacks;
    //自定义暴露给JS的接口对象map
    Map<String, JsHandler> jsHandlers;
    /**
     * Both are set by attach. dispatchMessage and loadJavascript throw NullPointerException while
     * webView is null.
     */
    WebView webView;
    ActivityConfig config;
    /**
     * Non-null while the page is still loading, so queueMessage buffers. onPageFinished flushes
     * the list and sets it to null, after which messages go straight to dispatchMessage.
     */
    private List<JsMessage> startupMessages;
    private long callbackId;
    /**
     * Set by onPageFinished for a supported URL and reset by attach. nativeToJs refuses to send
     * while it is false.
     */
    private boolean pageLoaded;

    public WebViewBridge() {
        callbackId = 0;
        responseCallbacks = new HashMap<>();
        jsHandlers = new HashMap<>();
        startupMessages = new ArrayList<>();
        pageLoaded = false;
    }

    /**
     * Polling JsMessage List from javascript.
     */
    private void fetchQueue() {
        // WebView must be driven from the UI thread, so a call from any other thread does nothing.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }

        loadJavascript("javascript:WebViewJavascriptBridge._fetchQueue();", new JsCallback() {
            @Override
            public void respond(String msgStr) {
                List<JsMessage> messages;

                try {
                    // A parse failure drops the whole batch after printing the stack trace.
                    messages = JsMessage.parseList(msgStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (messages == null || messages.size() == 0) {
                    return;
                }

                for (int i = 0; i < messages.size(); i++) {
                    JsMessage msg = messages.get(i);
                    String responseId = msg.getResponseId();
                    // A responseId means JS is answering an earlier native message; a reply whose
                    // callback is already used up is dropped.
                    if (!TextUtils.isEmpty(responseId)) {
                        JsCallback function = responseCallbacks.get(responseId);
                        String responseData = msg.getResponseData();
                        if (function != null) {
                            function.respond(responseData);
                        }
                        responseCallbacks.remove(responseId);
                    } else {
                        JsCallback responseFunction = null;
                        // if had callbackId
                        final String callbackId = msg.getCallbackId();
                        // With a callback id, the handler's reply is queued back as a message
                        // whose responseId is that id. Without one, the handler gets a callback
                        // that discards its reply.
                        if (!TextUtils.isEmpty(callbackId)) {
                            responseFunction = new JsCallback() {
                                @Override
                                public void respond(String data) {
                                    JsMessage msg = new JsMessage();
                                    msg.setResponseId(callbackId);
                                    msg.setResponseData(data);
                                    WebViewBridge.this.queueMessage(msg);
                                }
                            };
                        } else {
                            responseFunction = new JsCallback() {
                                @Override
                                public void respond(String data) {
                                }
                            };
                        }
                        JsHandler handler = null;
                        if (!TextUtils.isEmpty(msg.getHandlerName())) {
                            handler = jsHandlers.get(msg.getHandlerName());
                        }

                        // Messages that name no handler, or a name never registered, are dropped
                        // without a reply.
                        if (null != handler) {
                            handler.handle(msg.getData(), responseFunction);
                        }

                    }
                }
            }
        });

    }

    // Private method

    private void dispatchMessage(JsMessage message) {
        String messageJSON = message.toJsonString();
        //escape special characters for json string
        messageJSON = messageJSON.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        messageJSON = messageJSON.replaceAll("(?<=[^\\\\])(')", "\\\\'");
        String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJSON);
        // Off the main thread the command is only logged, not run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (null == webView) {
                throw new NullPointerException("UniWebView can't be null!!!");
            }
            // evaluateJavascript exists from API 19 (KitKat); older versions run the command
            // through loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(javascriptCommand, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtils.debug("evaluateJavascript() value :: " + s);
                    }
                });
            } else {
                webView.loadUrl(javascriptCommand);
            }

            LogUtils.debug("dispatchMessage() :: main thread" + javascriptCommand);
        }
        LogUtils.debug("dispatchMessage() :: " + javascriptCommand);
    }

    protected abstract void handleJsMessage(String data, JsCallback callback);

    private void handleResponse(String data) {
        String callbackId = JsBridgeUtils.getCallbackId(data);
        JsCallback responseCallback = responseCallbacks.get(callbackId);
        String responseData = JsBridgeUtils.extractData(data);
        if (null != responseCallback) {
            responseCallback.respond(responseData);
            responseCallbacks.remove(callbackId);
        }
    }

    private void sendMessage(String handlerName, String data, JsCallback callback) {
        JsMessage jsMsg = new JsMessage();

        if (!TextUtils.isEmpty(data)) {
            jsMsg.setData(data);
        }

        if (null != callback) {
            // The id joins the incremented counter with the thread's CPU time in milliseconds. For
            // example, a first send at 532 ms gives JAVA_CB_1_532.
            String callbackId = String.format("JAVA_CB_%s", ++this.callbackId + "_"
                    + SystemClock.currentThreadTimeMillis());
            responseCallbacks.put(callbackId, callback);
            jsMsg.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            jsMsg.setHandlerName(handlerName);
        }
        queueMessage(jsMsg);
    }

    private void setStartupMessages(List<JsMessage> list) {
        startupMessages = list;
    }

    private List<JsMessage> getStartupMessages() {
        return startupMessages;
    }

    private void queueMessage(JsMessage msg) {
        // Before the first supported page finishes, messages are buffered, because onPageFinished
        // injects the bridge script before it flushes them.
        if (null != startupMessages) {
            LogUtils.debug("BaseWebViewBridge queueMessage() :: startupMessage");
            startupMessages.add(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    private void loadJavascript(String javascript, JsCallback callback) {
        if (null == webView) {
            throw new NullPointerException("UniWebView can't be null!!!");
        }
        // A script loaded as a URL returns no value directly, so the callback waits in
        // responseCallbacks for a later response URL.
        webView.loadUrl(javascript);
        responseCallbacks.put(JsBridgeUtils.getScriptKey(javascript), callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing!!!
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogUtils.error("code = " + error.getErrorCode());
        LogUtils.error("description = " + error.getDescription());
        LogUtils.error("url = " + request.getUrl().toString());
        // Load errors for the bridge's own marker URL are logged but not sent to tracking.
        if (request.getUrl().toString().equals("https://__bridge_loaded__/")) {
            return;
        }
        DfgaTracker.getInstance().recordError(request.getUrl().toString(), getBridgeName(), "{\"code\":" + error.getErrorCode() + ", \"description\":\"" + error.getDescription().toString() + "\"}");
    }

    /**
     * Native Entrance.
     *
     * @param view
     * @param config
     */
    public void attach(WebView view, ActivityConfig config) {
        // Calling attach again replaces the stored view and config and resets pageLoaded.
        // Registering callWmNative again overwrites the earlier handler.
        this.webView = view;
        this.config = config;
        this.pageLoaded = false;
        registerHandler("callWmNative", new JsHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                handleJsMessage(data, callback);
            }
        });
    }

    public void onPageFinished(final WebView webView, String url) {
        if (null != config) {
            // The URL is stored before the support check, so the clearCookie and getDeviceInfo
            // actions see even an unsupported page's URL.
            config.mUrl = url;
        }

        // check url is allowed
        if (!UrlUtils.isSupportedUrl(url)) {
            return;
        }

        // Only a supported URL marks the page loaded, injects the bridge and flushes buffered
        // messages. The script is injected before those messages are dispatched.
        pageLoaded = true;

        DfgaTracker.getInstance().recordPageFinished(url, getBridgeName());
        LogUtils.info("url = " + url);
        // inject nessary javascript to current page.
        JsBridgeUtils.injectBridge(webView, "");
        // dispatch startupMessage
        if (null != getStartupMessages()) {
            for (JsMessage msg : getStartupMessages()) {
                dispatchMessage(msg);
            }
            setStartupMessages(null);
        }
        if (null == this.webView) return;
        // In debug mode the native console is shown, and 1000 ms later the page is asked through
        // nativeToJs to open its JS console.
        if (this.config.mDebug) {
            JsActionDispatcher.getInstance().showConsole(this.webView);
            this.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nativeToJs("{\"type\":\"openJsConsole\",\"data\":{}}");
                }
            }, 1000);
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DfgaTracker.getInstance().recordPageStarted(url, getBridgeName());
        LogUtils.debug("url = " + url);
        // control url loading
        if (UrlUtils.isNetworkAvailable(view.getContext())) {
            if (!UrlUtils.isAllowedUrl(url, config.mWebSecurityDomains) && UrlUtils.isSupportedUrl(url)) {
                Toast.makeText(view.getContext(), ResourceProvider.getString(view.getContext(), "wp_act_security_domain_tip"), Toast.LENGTH_SHORT).show();
            } else if (UrlUtils.isSupportedUrl(url)) {
                return;
            }
        }
        if (null != config.mOnWebCloseListener) {
            LogUtils.debug("onWebClose");
            config.mOnWebCloseListener.onWebClose();
        }
    }

    /**
     * Register Handler For WebView.
     *
     * @param handlerName   handler name
     * @param handlerMethod handler implementation
     */
    public void registerHandler(String handlerName, JsHandler handlerMethod) {
        // A null handler is ignored; a second registration under the same name replaces the first.
        if (null != handlerMethod) {
            jsHandlers.put(handlerName, handlerMethod);
        }
    }

    /**
     * Control shouldOverrideUrlLoading for SDK.
     *
     * @param webResourceRequest the request.
     * @return {@code true} handled success, otherwise {@code false}.
     */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        // This overload checks the URL only on API 24 (N) and later; earlier versions return
        // false, so the load proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = webResourceRequest.getUrl().toString();
            try {
                // The URL is percent-decoded before the prefix checks; on
                // UnsupportedEncodingException the raw URL is kept.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Bridge URLs from a page that fails isBridgeAllowed are consumed, so the WebView does
            // not load them, but they are not processed.
            if (url.startsWith("yy://") && !isBridgeAllowed(view)) {
                LogUtils.error("bridge message ignored for url = " + view.getUrl());
                return true;
            }
            if (url.startsWith("yy://return/")) { // 如果是返回数据
                handleResponse(url);
                return true;
            } else if (url.startsWith("yy://")) {
                fetchQueue();
                return true;
            }
        }
        return false;
    }

    private boolean isBridgeAllowed(WebView view) {
        String pageUrl = view == null ? null : view.getUrl();
        return config != null && !TextUtils.isEmpty(pageUrl)
                && UrlUtils.isSupportedUrl(pageUrl)
                && UrlUtils.isAllowedUrl(pageUrl, config.mWebSecurityDomains);
    }

    public void nativeToJs(String json) {
        LogUtils.debug("json: " + json);
        // Before onPageFinished has seen a supported URL, the call is logged as an error and
        // nothing is sent or buffered.
        if (pageLoaded) {
            sendMessage("nativeToJs", json, new JsCallback() {

                @Override
                public void respond(String result) {
                    // The page's reply goes to the host listener, whose results are only logged
                    // and are not sent back to the page.
                    if (config == null) {
                        return;
                    }
                    if (null != config.mOnJsActionListener) {
                        config.mOnJsActionListener.onJsAction(result, new ResultCallBack() {

                            @Override
                            public void onResult(String string) {
                                LogUtils.debug("activitysdk_log", "BaseWebViewBridge onResult String: " + string);
                            }

                            @Override
                            public void onResultMap(HashMap<String, Object> result) {
                                if (null != result && result.size() > 0) {
                                    LogUtils.debug("activitysdk_log", "BaseWebViewBridge onResult HashMap: " + result);
                                    JsonUtils.mapToJsonString(result);
                                } else {
                                    LogUtils.error("activitysdk_log", "BaseWebViewBridge onResult HashMap: NULL");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            LogUtils.error("activity url is loading... please invoke nativeToJs OR nativeToJsUseJSON after onPageFinished()!!!");
        }
    }

    /**
     * Control shouldOverrideUrlLoading for SDK.
     *
     * @param url the url will be loading.
     * @return {@code true} handled success, otherwise {@code false}.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same routing as the request overload, without the API level check.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url.startsWith("yy://") && !isBridgeAllowed(view)) {
            LogUtils.error("bridge message ignored for url = " + view.getUrl());
            return true;
        }
        if (url.startsWith("yy://return/")) { // 如果是返回数据
            handleResponse(url);
            return true;
        } else if (url.startsWith("yy://")) {
            fetchQueue();
            return true;
        }
        return false;
    }

    /**
     * @return the bridge name.
     */
    protected abstract String getBridgeName();

    /**
     * Releases only the dispatcher; callbacks, handlers and the stored view stay as they are.
     */
    public void release() {
        // release resources
        JsActionDispatcher.getInstance().release();
    }
}
