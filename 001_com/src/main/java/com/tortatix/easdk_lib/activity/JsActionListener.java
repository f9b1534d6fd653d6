package com.tortatix.easdk_lib.activity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.easdk_lib.activity.handler.JsHandler;
import com.tortatix.easdk_lib.activity.jsaction.CustomServiceAction;
import com.tortatix.easdk_lib.activity.jsaction.GetUserInfoAction;
import com.tortatix.easdk_lib.activity.jsaction.JsAction;
import com.tortatix.easdk_lib.activity.jsaction.PersonHomeAction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's answers to the calls a web activity page sends its host (ActivityConfig's
 * mOnJsActionListener): a JsAction by the call's funcname, or by its type for "custom" calls
 * (getUserMes: the player; custom customService and personHome: those SDK screens).
 * Any other call goes to the game's JsHandler when it gave one (JsAction.DEFAULT).
 */
public class JsActionListener implements ActivityConfig.OnJsActionListener {
    /**
     * Filled once for the class, so the same action objects serve every listener and call.
     */
    private static final Map<String, JsAction> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("getUserMes", new GetUserInfoAction());
        ACTIONS.put("customService", new CustomServiceAction());
        ACTIONS.put("personHome", new PersonHomeAction());
    }

    private final Context mContext;
    private final JsHandler mHandler;

    public JsActionListener(Context context, @Nullable JsHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    public void onJsAction(String data, ResultCallBack callback) {
        JSONObject call;
        try {
            // Data that is not JSON becomes an empty object. Its funcname is "", so it goes to
            // DEFAULT, and the raw data is still passed on.
            call = new JSONObject(data);
        } catch (Exception e) {
            call = new JSONObject();
        }
        String name = call.optString("funcname");
        // For "custom" calls the type picks the action, e.g.
        // {"funcname":"custom","type":"personHome"}.
        if ("custom".equals(name)) {
            name = call.optString("type");
        }
        JsAction action = ACTIONS.get(name);
        (action == null ? JsAction.DEFAULT : action).run(mContext, data, callback, mHandler);
    }
}
