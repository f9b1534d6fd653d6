/*
 * Routes each message that JavaScript sends to native code to one action of the JsActionDispatcher
 * singleton. InfoParser reads the function name from the message, and that name picks the action.
 * The base bridge passes each message in through handleJsMessage, and dispatchCall hands the
 * dispatcher the config and webView that attach stored, along with the JsCallback that answers the
 * page. Finished-survey custom calls are also reported to the host's survey listener. A function
 * name that matches nothing is answered with error code -1.
 */
package com.tortatix.activity.jsbridge;

import android.content.Intent;

import com.tortatix.activity.image.JsActionDispatcher;
import com.tortatix.activity.models.AjaxInfo;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.DatabaseInfo;
import com.tortatix.activity.models.InfoParser;
import com.tortatix.activity.models.LogInfo;
import com.tortatix.activity.models.ShareInfo;
import com.tortatix.activity.manager.ErrorManager;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class AppWebViewBridge extends WebViewBridge {

    /**
     * Returns true as soon as any given name equals the parsed function name, and false when no
     * names are given; the comparison uses equals, so it is case-sensitive. For example, funcname
     * "uploadImgPicker" matches the pair ("uploadImg", "uploadImgPicker") on the second element.
     */
    private boolean isFuncMatch(BaseInfo info, String... funcNames) {
        boolean result = false;
        for (String funcName : funcNames) {
            result = funcName.equals(info.getFuncname());
            if (result) break;
        }
        return result;
    }

    private void dispatchCall(String data, JsCallback callback) {
        // InfoParser chooses the BaseInfo subtype, and each cast below depends on it having built
        // the subtype that fits the function name.
        BaseInfo info = InfoParser.parse(data);
        LogUtils.debug(info.toString() + "-" + info.getFuncname());

        if (isFuncMatch(info, "ajax")) {// ajax
            AjaxInfo ajax = (AjaxInfo) info;
            // The signature is looked up by the key the page sent with the ajax call, and it goes
            // to handleAjax with the configured headers, channel id and media id.
            String signatureInfo = config.mSignatureInfo.get(ajax.getKey());
            JsActionDispatcher.getInstance().handleAjax(signatureInfo, ajax, config.mHeaderInfo, config.mChannelId, config.mMediaId, callback);
        } else if (isFuncMatch(info, "close")) {// close
            JsActionDispatcher.getInstance().close();
        } else if (isFuncMatch(info, "safariOpen")) {// safariOpen
            JsActionDispatcher.getInstance().openSafari(webView.getContext(), info, callback);
        } else if (isFuncMatch(info, "share")) {// share
            JsActionDispatcher.getInstance().share((ShareInfo) info, callback, config.mOnJsActionListener);
        } else if (isFuncMatch(info, "getUserMes")) {// getUserInfo
            JsActionDispatcher.getInstance().getUserInfo(info, callback, config.mOnJsActionListener);
        } else if (isFuncMatch(info, "uploadImg", "uploadImgPicker")) {// upload Image
            JsActionDispatcher.getInstance().uploadImage(webView.getContext(), info, callback);
        } else if (isFuncMatch(info, "imgPicker")) {// pick Image
            JsActionDispatcher.getInstance().pickImage(webView.getContext(), info, callback);
        } else if (isFuncMatch(info, "custom")) {// custom
            CustomInfo customInfo = (CustomInfo) info;
            // The custom action runs first and regardless of the survey check below.
            JsActionDispatcher.getInstance().handleCustom(customInfo, callback, config.mOnJsActionListener);
            // 判断是否有回调监听。
            if (config.mOnSurveyFinishListener != null) {
                // 判断是否问答问卷数据。
                if ("finished-surveys".equals(customInfo.getmType())) {
                    LogUtils.debug("activitysdk_log", "Survey data is: " + customInfo.toString());
                    // 获取数据
                    final JSONObject jsonObject = customInfo.getData();
                    // 判空Data.
                    if (jsonObject != null) {
                        // Both survey_id and answerId must be present. If either is missing,
                        // getString throws, the stack trace is printed and the survey listener is
                        // not called.
                        try {
                            config.mOnSurveyFinishListener.onSurveyFinish(jsonObject.getString("survey_id"), jsonObject.getString("answerId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.error("activitysdk_log", "Survey data is null!");
                    }
                }
            }
        } else if (isFuncMatch(info, "log")) {// log
            JsActionDispatcher.getInstance().log((LogInfo) info);
        } else if (isFuncMatch(info, "showConsole")) {// showConsole
            JsActionDispatcher.getInstance().showConsole(webView);
        } else if (isFuncMatch(info, "database")) {// database
            DatabaseInfo databaseInfo = (DatabaseInfo) info;
            JsActionDispatcher.getInstance().database(databaseInfo, callback, webView);
        } else if (isFuncMatch(info, "clearCookie")) {// clearCookie
            JsActionDispatcher.getInstance().clearCookie(info, callback, webView, config.mUrl);
        } else if (isFuncMatch(info, "getDeviceInfo")) {// getDeviceInfo
            JsActionDispatcher.getInstance().getDeviceInfo(callback, webView, config.mUrl, config.mChannelId, config.mMediaId);
        } else {
            // Any function name not matched above is answered with the error JSON for code -1.
            callback.respond(ErrorManager.getInstance().getErrorJson(-1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overrides the base bridge's no-op so that activity results reach the dispatcher.
        JsActionDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleJsMessage(String data, JsCallback callback) {
        dispatchCall(data, callback);
    }

    @Override
    protected String getBridgeName() {
        // This name is sent with the base bridge's page-start, page-finish and error records.
        return "sdkweb";
    }
}
