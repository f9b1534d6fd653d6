/*
 * Runs the Facebook sign-in: login creates a fresh CallbackManager, registers a result callback,
 * then either reuses a valid cached access token or opens the Facebook read-permission login. On
 * success the Graph API me request fetches id, name and email, which are combined with the token
 * and a built picture URL into a ThirdLoginInfo. The host must forward activity results to
 * onActivityResult so the CallbackManager can deliver the login outcome.
 */
package com.tortatix.oversea.login.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tortatix.easdk_base.utils.DialogUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.LoginListener;
import com.tortatix.oversea.login.ThirdLoginInfo;
import com.tortatix.oversea.login.api.ILogin;

import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook 登录实现类
 */
public final class FacebookLoginImpl implements ILogin {

    /**
     * 回调管理器
     */
    private CallbackManager callbackManager;

    /**
     * Shows a progress dialog while the asynchronous me request runs; every path of the callback
     * dismisses it before notifying the listener.
     */
    private void requestUserInfo(final Context context, final AccessToken token, final LoginListener listener) {

        final Dialog dialog = DialogUtils.showDialog(context);

        final GraphRequest request = GraphRequest.newMeRequest(token
                , new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        if (jsonObject != null) {
                            Logger.debug("-FBLoginImpl-jsonObject: " +
                                    jsonObject.toString());
                            handleUserInfo(token, jsonObject, listener, dialog);
                        } else {
                            DialogUtils.dismissDialog(dialog);
                            listener.onError(new
                                    RuntimeException("getFBUserInfo jsonObject is null"));
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph response to these three fields, which FacebookUserInfo maps.
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Parses the Graph JSON, builds the picture URL and reports success; the finally block means
     * onSuccess still fires with an empty avatar if URL construction throws.
     */
    private void handleUserInfo(AccessToken token, JSONObject jsonObject
            , LoginListener listener, Dialog dialog) {
        Gson gson = new Gson();
        FacebookUserInfo userInfo = gson.fromJson(jsonObject.toString(), FacebookUserInfo.class);

        String fbId = userInfo.getId();
        String fbName = userInfo.getName();
        String fbEmail = userInfo.getEmail();
        String fbAvatar = "";

        try {
            // Builds a 200 by 150 picture address from the user id; a null id is concatenated as
            // the text null.
            URL profile_pic = new URL("https://graph.facebook.com/" + userInfo.getId() + "/picture?width=200&height=150");
            Logger.debug("-FBLoginImpl-profile_pic: " + profile_pic);
            fbAvatar = profile_pic.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.debug("-FBLoginImpl-Facebook User Info: " +
                    "\nid: " + fbId +
                    "\nname: " + fbName +
                    "\nemail: " + fbEmail +
                    "\nurl: " + fbAvatar);
            DialogUtils.dismissDialog(dialog);
            // Passes an empty googleId since the Facebook flow has none.
            ThirdLoginInfo info = ThirdLoginInfo.create(fbId
                    , token.getToken(), fbName, fbEmail, fbAvatar,"");
            listener.onSuccess(info);
        }

    }

    /**
     * Binds the outcome of the Facebook login dialog to listener through callbackManager; success
     * continues with the user info request instead of reporting directly.
     */
    private void registerLoginCallback(final Context context, final LoginListener listener) {
        LoginManager.getInstance().
                registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Logger.debug("-FBLoginImpl-onSuccess");
                                requestUserInfo(context, loginResult.getAccessToken(), listener);
                            }

                            @Override
                            public void onCancel() {
                                Logger.debug("-FBLoginImpl-onCancel");
                                listener.onCancel();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Logger.error("-FBLoginImpl-onError : "
                                        + error.getMessage());
                                listener.onError(error);
                            }
                        });
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before login has created a CallbackManager are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(Context context, LoginListener loginListener) {
        // A new CallbackManager per login; activity results are forwarded only to this newest
        // manager.
        callbackManager = CallbackManager.Factory.create();

        handleLogin(context, loginListener);
    }

    private void handleLogin(Context context, LoginListener loginListener) {

        // The callback is registered before the login dialog starts so its result is not missed.
        registerLoginCallback(context, loginListener);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired cached token triggers the dialog; otherwise the cached token goes
        // straight to the user info request and the dialog is skipped.
        if (accessToken == null || accessToken.isExpired()) {
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException here.
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions((Activity) context
                            , Arrays.asList("public_profile", "email"));
        } else {
            requestUserInfo(context, accessToken, loginListener);
        }

    }

}
