/*
 * Validates how the host app has wired the SDK (manifest themes, the Facebook content provider,
 * resource keys, deep links, initialization state and event arguments) and reports each problem in
 * a blocking dialog. Each check returns a boolean for the caller to act on, except checkDeepLink,
 * which returns nothing. The dialogs only inform. Most appear only when Logger.isDebug() is true,
 * but the Facebook provider and missing-key dialogs show in any build, and the theme check is
 * gated by the enabled flag instead. The private show helpers build the message text and end in
 * one of two dialog builders.
 */
package com.tortatix.easdk_lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookContentProvider;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.deeplink.DeepLinkChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 配置校验
 */
public class ConfigChecker {

    /** 是否进行配置检查 */
    public static boolean enabled = true;

    /**
     * Passes only when both the application theme and this activity's theme equal the resource id
     * of EASdkTheme.AppCompat.Game, so an app theme that is set with the activity theme left unset
     * fails. If either PackageManager lookup throws, correct stays true and the check passes. When
     * enabled is false a mismatch is ignored and true is returned.
     */
    public static boolean checkTheme(Activity activity) {
        boolean correct = true;
        PackageManager pm = activity.getPackageManager();
        int easdkTheme = ResourceHelper.getStyle(activity, "EASdkTheme.AppCompat.Game");
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            boolean applicationTheme = appInfo.theme == easdkTheme;
            boolean activityTheme = info.theme == easdkTheme;
            if (!(applicationTheme && activityTheme)) {
                correct = false;
            }
        } catch (Exception e) {
            Logger.log("checkTheme exception : " + e.getMessage());
        }
        if (!correct && enabled) {
            showThemeError(activity);
            return false;
        }
        return true;
    }

    /**
     * Requires the manifest authority of FacebookContentProvider to contain the facebook_app_id
     * string; e.g. app id 123 with authority com.facebook.app.FacebookContentProvider123 passes. A
     * missing id resource gives an empty string and fails. Any exception, such as the provider not
     * being declared, counts as a pass. The dialog is shown on failure in any build.
     */
    public static boolean checkFacebookProvider(Context context) {
        boolean result;
        PackageManager pm = context.getPackageManager();
        try {
            ComponentName componentName = new ComponentName(context, FacebookContentProvider.class);
            ProviderInfo info = pm.getProviderInfo(componentName, 0);
            int id = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
            String configAppId = (id != 0 ? context.getResources().getString(id) : "");
            result = (!TextUtils.isEmpty(configAppId) && info.authority.contains(configAppId));
        } catch (Exception e) {
            result = true;
            Logger.log("checkFBProvider exception : " + e.getMessage());
        }
        if (!result) {
            showFacebookProviderError(context);
        }
        return result;
    }

    /**
     * Returns the SDK's initialized flag unchanged; methodName is used only in the debug dialog
     * text.
     */
    public static boolean checkInitialized(Context applicationContext, String methodName) {
        boolean result = SdkCore.getInstance().isInitialized();
        if (!result && Logger.isDebug()) {
            showMustInitAfterError(applicationContext, methodName);
        }
        return result;
    }

    public static boolean checkEventUrl(Context context, String eventName, String url) {
        boolean result = isHttpUrl(url);
        if (!result && Logger.isDebug()) {
            showEventUrlError(context, eventName);
        }
        return result;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.trim().startsWith("http://") || url.trim().startsWith("https://");
    }

    /**
     * Null or empty fails, but a whitespace-only id passes because TextUtils.isEmpty checks length
     * only.
     */
    public static boolean checkProductIdNotEmpty(Context context, String productId) {
        boolean result = !TextUtils.isEmpty(productId);
        if (!result && Logger.isDebug()) {
            showProductIdError(context);
        }
        return result;
    }

    /**
     * Runs only in debug builds; DeepLinkChecker decides what counts as configured.
     */
    public static void checkDeepLink(Activity activity) {
        if (!Logger.isDebug()) return;
        boolean configured = DeepLinkChecker.check(activity);
        if (!configured) {
            showConfirmDialog(activity, "deepLink未配置或配置错误");
        }
    }

    /**
     * Accepts a key if it exists as a string, integer or array resource of this package. A key
     * whose lookup throws is skipped rather than counted missing. All missing keys go into one
     * dialog, shown in any build, and true means none are missing.
     */
    public static boolean checkXmlConfigKeys(Context context) {
        String[] array = XmlConfig.getXmlKeys();
        List<String> missingArray = new ArrayList<>();
        for (String key : array) {
            try {
                int stringId = context.getResources().getIdentifier(key, "string", context.getPackageName());
                int integerId = context.getResources().getIdentifier(key, "integer", context.getPackageName());
                int arrayId = context.getResources().getIdentifier(key, "array", context.getPackageName());
                if (stringId == 0 && integerId == 0 && arrayId == 0) {
                    missingArray.add(key);
                }
            } catch (Exception e) {
                /* empty */
            }
        }
        boolean result = missingArray.isEmpty();
        if (!result) {
            showMissingConfigDialog(context, missingArray);
        }
        return result;
    }

    /**
     * Returns true when eventName is one of the names that must go through
     * tortatixGameGetServerListEvent; true means the caller should reject it.
     */
    public static boolean checkGameGetServerListEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) return false;
        boolean result = false;
        switch (eventName) {
            case "gameGetServerListBegin":
            case "gameGetServerListError":
            case "gameGetServerListSuccess":
                result = true;
                break;
            default:
                //no op
                break;
        }
        if (result && Logger.isDebug()) {
            showDedicatedEventError(context, eventName, "tortatixGameGetServerListEvent");
        }
        return result;
    }

    /**
     * Same rule as checkGameGetServerListEvent for the three gameUpdateAsset names, matched
     * exactly and case-sensitively; true means the caller should reject the name in favor of
     * tortatixGameUpdateAssetEvent.
     */
    public static boolean checkGameUpdateAssetEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) return false;
        boolean result = false;
        switch (eventName) {
            case "gameUpdateAssetBegin":
            case "gameUpdateAssetError":
            case "gameUpdateAssetSuccess":
                result = true;
                break;
            default:
                //no op
                break;
        }
        if (result && Logger.isDebug()) {
            showDedicatedEventError(context, eventName, "tortatixGameUpdateAssetEvent");
        }
        return result;
    }

    /**
     * Same pattern for the gameResReq names, pointing to tortatixGameResReqEvent.
     */
    public static boolean checkGameResReqEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) return false;
        boolean result = false;
        switch (eventName) {
            case "gameResReqBegin":
            case "gameResReqError":
            case "gameResReqSuccess":
                result = true;
                break;
            default:
                //no op
                break;
        }
        if (result && Logger.isDebug()) {
            showDedicatedEventError(context, eventName, "tortatixGameResReqEvent");
        }
        return result;
    }

    /**
     * Same pattern for the gameResDec names, pointing to tortatixGameResDecEvent.
     */
    public static boolean checkGameResDecEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) return false;
        boolean result = false;
        switch (eventName) {
            case "gameResDecBegin":
            case "gameResDecError":
            case "gameResDecSuccess":
                result = true;
                break;
            default:
                //no op
                break;
        }
        if (result && Logger.isDebug()) {
            showDedicatedEventError(context, eventName, "tortatixGameResDecEvent");
        }
        return result;
    }

    /**
     * Same check and debug dialog as checkEventUrl.
     */
    public static boolean checkEventUrlSecond(Context context, String eventName, String url) {
        boolean result = isHttpUrl(url);
        if (!result && Logger.isDebug()) {
            showEventUrlError(context, eventName);
        }
        return result;
    }

    /**
     * Behaves exactly like checkEventUrl and checkEventUrlSecond.
     */
    public static boolean checkEventUrlThird(Context context, String eventName, String url) {
        boolean result = isHttpUrl(url);
        if (!result && Logger.isDebug()) {
            showEventUrlError(context, eventName);
        }
        return result;
    }

    /**
     * Puts one missing key per line between a header and a closing line; e.g. keys a and b give
     * four lines: header, a, b, closing line.
     */
    private static void showMissingConfigDialog(Context context, List<String> missingArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("配置文件中缺少");
        for (String key : missingArray) {
            sb.append("\n").append(key);
        }
        sb.append("\n").append("请联系SDK产品");
        String message = sb.toString();
        showConfirmDialog(context, message);
    }

    private static void showDedicatedEventError(Context context, String eventName, String alternativeName) {
        String message = "\"" + eventName + "\"请调用专用打点方法" + alternativeName;
        showAlertDialog(context, message);
    }

    private static void showMustInitAfterError(Context context, String methodName) {
        String message = "\"" + methodName + "\"必须在初始化完成后调用";
        showAlertDialog(context, message);
    }

    private static void showEventUrlError(Context context, String eventName) {
        String message = "\"" + eventName + "\"事件url不正确";
        showAlertDialog(context, message);
    }

    private static void showProductIdError(Context context) {
        showAlertDialog(context, "productId参数不可以为空");
    }

    private static void showThemeError(Context context) {
        String message = "Manifest中application/游戏主activity标签的theme属性没有使用:\nandroid:theme=\"@style/EASdkTheme.AppCompat.Game\"\n"
                + "注：Manifest中application和游戏主activity标签theme属性必须都设置";
        showConfirmDialog(context, message);
    }

    private static void showFacebookProviderError(Context context) {
        String message = "Manifest中FacebookContentProvider的authorities属性配置错误";
        showAlertDialog(context, message);
    }

    /**
     * Uses the platform android.app.AlertDialog builder rather than the AppCompat one, so it does
     * not depend on the host using an AppCompat theme, which checkTheme may just have found
     * missing. Both builders make the dialog non-cancelable, so back and outside taps do nothing
     * and the single button is the only way to dismiss it.
     */
    private static void showConfirmDialog(Context context, String message) {
        new android.app.AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确认", null)
                .show();
    }

    /**
     * The button listener does nothing; the dialog closes through the button's automatic dismiss.
     */
    private static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //no op
                    }
                })
                .show();
    }

}
