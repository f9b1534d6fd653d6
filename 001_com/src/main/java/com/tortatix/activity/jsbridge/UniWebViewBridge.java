/*
 * Handles JavaScript calls for the bridge that the manager picks when no session is given. It does
 * some work natively, then hands each call that passes validation to the host's
 * OnJsActionListener. handleCall chooses the local work by function name: it reports custom
 * events, opens outer URLs, blanks the page on close, logs to the console, and runs the
 * dispatcher's ajax, database, cookie, device-info and console actions. The page's reply comes
 * from the host's ResultCallBack after a JSON check. Refused calls get error -2, and a missing
 * listener gets -4.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brimemex.tool.console.manager.ConsoleManager;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.dfga.DfgaTracker;
import com.tortatix.activity.image.JsActionDispatcher;
import com.tortatix.activity.manager.ErrorManager;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.OpenUrlInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.utils.UrlUtils;
import com.tortatix.jsbridge.JsCallback;

import java.util.HashMap;

final class UniWebViewBridge extends WebViewBridge {
    private void handleCall(String data, final JsCallback callback) {
        LogUtils.debug(data);
        // Without config there is no listener to answer, so the page's callback is never called
        // for this message.
        if (null == config) {
            LogUtils.error("config can't be null!!! please invoke ActivitySDK#init first!!!");
            return;
        }
        BaseInfo info = InfoParser.parse(data);
        LogUtils.debug(info.toString() + "-" + info.getFuncname());
        // getUserMes is answered only through the listener below
        if (!"getUserMes".equals(info.getFuncname())) {
            if ("custom".equals(info.getFuncname())) {// custom
                CustomInfo customInfo = (CustomInfo) info;
                // Only the "report" type triggers native work here; any other non-empty type goes
                // straight on to the listener.
                if (!TextUtils.isEmpty(customInfo.getmType())) {
                    if ("report".equals(customInfo.getmType())) {// report
                        DfgaTracker.getInstance().trackReport(customInfo.getmEvent(), customInfo.getData());
                    }
                } else {
                    // The -2 is the only reply; the call doesn't go on to the listener.
                    callback.respond(ErrorManager.getInstance().getErrorJson(-2));
                    return;
                }
            } else if ("share".equals(info.getFuncname())) {// share
                ShareInfo shareInfo = (ShareInfo) info;
                // A share is refused only when the URL is unsupported and both image and content
                // are empty; any one of the three is enough to pass.
                if (!UrlUtils.isSupportedUrl(shareInfo.getUrl()) && TextUtils.isEmpty(shareInfo.getImg())
                        && TextUtils.isEmpty(shareInfo.getContent())) {
                    callback.respond(ErrorManager.getInstance().getErrorJson(-2));
                    return;
                }
            } else if ("safariOpen".equals(info.getFuncname())) {// openUrl
                OpenUrlInfo openUrlInfo = (OpenUrlInfo) info;
                String url = openUrlInfo.getUrl();
                if (UrlUtils.isSupportedUrl(url)) {
                    // Only the "openOuter" type starts an ACTION_VIEW intent here, and only when
                    // webView is set. Other open types do nothing locally but still reach the
                    // listener.
                    if ("openOuter".equals(openUrlInfo.getOpenType())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (null != webView) {
                            webView.getContext().startActivity(intent);
                        }
                    }
                } else {
                    callback.respond(ErrorManager.getInstance().getErrorJson(-2));
                    return;
                }
            } else if ("close".equals(info.getFuncname())) {// close
                // Close releases the console, replaces the page with an empty HTML document and
                // clears history, then notifies the host's close listener.
                ConsoleManager.getInstance().release();
                if (null != webView) {
                    LogUtils.debug("clear webview");
                    webView.loadDataWithBaseURL(null, "", "text/html",
                            "utf-8", null);
                    webView.clearHistory();
                }
                if (null != config.mOnWebCloseListener) {
                    LogUtils.debug("onWebClose");
                    config.mOnWebCloseListener.onWebClose();
                }
            } else if ("log".equals(info.getFuncname())) {// log
                LogInfo log = (LogInfo) info;
                // The function name "log" is passed as the tag, together with the page's content
                // and level.
                ConsoleManager.getInstance().addLog(info.getFuncname(),
                        log.getContent(), log.getLevel());
            } else if ("ajax".equals(info.getFuncname())) {// ajax
                AjaxInfo ajaxInfo = (AjaxInfo) info;
                // The signature is picked by the key the page sent with the ajax call.
                String signatureInfo = config.mSignatureInfo.get(ajaxInfo
                        .getKey());
                JsActionDispatcher.getInstance().handleAjax(signatureInfo,
                        ajaxInfo, config.mHeaderInfo, config.mChannelId,
                        config.mMediaId, callback);
            } else if ("database".equals(info.getFuncname())) {// database
                DatabaseInfo databaseInfo = (DatabaseInfo) info;
                JsActionDispatcher.getInstance().database(databaseInfo,
                        callback, webView);
            } else if ("clearCookie".equals(info.getFuncname())) {// clearCookie
                JsActionDispatcher.getInstance().clearCookie(info, callback,
                        webView, config.mUrl);
            } else if ("getDeviceInfo".equals(info.getFuncname())) {// getDeviceInfo
                JsActionDispatcher.getInstance().getDeviceInfo(callback,
                        webView, config.mUrl, config.mChannelId,
                        config.mMediaId);
            } else if ("showConsole".equals(info.getFuncname())) {// showConsole
                JsActionDispatcher.getInstance().showConsole(webView);
            }
        }

        // Every call not refused above, including ones already answered, is passed to the host
        // listener, which supplies the final response.
        if (null != config.mOnJsActionListener) {
            config.mOnJsActionListener.onJsAction(data, new ResultCallBack() {

                @Override
                public void onResult(String string) {
                    LogUtils.debug("activitysdk_log", "UniWebviewBridge onResult String: " + string);
                    // A string that is not JSON is replaced by error -2. Valid JSON that fails
                    // isResultValid is rewritten by normalizeResult before it is sent.
                    if (JsonUtils.isJsonValid(string)) {
                        if (!JsonUtils.isResultValid(string)) {
                            string = JsonUtils.normalizeResult(string);
                        }
                        callback.respond(string);
                    } else {
                        LogUtils.error("activitysdk_log", "UniWebviewBridge onJsAction() result is not valid json String.");
                        callback.respond(ErrorManager.getInstance().getErrorJson(-2));
                    }
                }

                @Override
                public void onResultMap(HashMap<String, Object> result) {
                    // A null or empty map still answers the page, with an empty JSON object, so
                    // the page gets a reply either way.
                    if (null != result && result.size() > 0) {
                        LogUtils.debug("activitysdk_log", "UniWebviewBridge onResult HashMap: " + result);
                        String string = JsonUtils.mapToJsonString(result);
                        callback.respond(string);
                    } else {
                        LogUtils.error("activitysdk_log", "UniWebviewBridge onResult HashMap: NULL");
                        callback.respond("{}");
                    }
                }
            });
        } else {
            // Without a listener the page gets error -4, even when a local action above has
            // already run.
            callback.respond(ErrorManager.getInstance().getErrorJson(-4));
        }
    }

    @Override
    protected void handleJsMessage(String data, JsCallback callback) {
        handleCall(data, callback);
    }

    @Override
    protected String getBridgeName() {
        // This name is sent with the base bridge's page and error tracking records.
        return "unityweb";
    }
}
