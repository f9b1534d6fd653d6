/*
 * Runs Google Sign-In as an activity round trip. login builds a GoogleSignInClient that asks for
 * email and an ID token, then starts its sign-in intent. The host activity must later pass the
 * result into onActivityResult. Each handled result becomes one LoginListener call: success with a
 * ThirdLoginInfo, cancel, or error. client and callback are set only by login, so logout and
 * result handling depend on login having run on the same instance first.
 */
package com.tortatix.oversea.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.oversea.login.LoginListener;
import com.tortatix.oversea.login.ThirdLoginInfo;
import com.tortatix.oversea.login.api.ILogin;

public final class GoogleLoginImpl implements ILogin {

    private GoogleSignInClient client;
    private LoginListener callback;

    /**
     * getResult throws ApiException when sign-in failed; status SIGN_IN_CANCELLED is reported as a
     * cancel, every other status code as an error.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null){
                Logger.debug("-GoogleLoginImpl-name: "
                        + account.getDisplayName() + "\nemail: " + account.getEmail()
                        + "\nid: " + account.getId());
                // A null photo URL becomes an empty string, and the last field is always passed
                // empty.
                callback.onSuccess(ThirdLoginInfo.create(account.getId(), account.getIdToken(),
                        account.getDisplayName(), account.getEmail(),
                        account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString(),""));
            } else {
                Logger.error("-GoogleLoginImpl-handleSignInResult:error  GoogleSignInAccount is null");
                callback.onError(new RuntimeException("GoogleSignInAccount is null"));
            }
        } catch (ApiException e) {
            Logger.error("-GoogleLoginImpl-handleSignInResult:error" + e.toString());
            // The ApiException status code indicates the detailed failure reason.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED){
                callback.onCancel();
                return;
            }
            callback.onError(e);
        } catch (Exception e) {
            Logger.error("-GoogleLoginImpl-handleSignInResult:error" + e.toString());
            callback.onError(e);
        }
    }

    @Override
    public void logout() {
        // Does nothing before login has created the client; the sign-out task it returns is not
        // awaited.
        if (client != null)
            client.signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code that login passes to startActivityForResult; results with other
        // codes are ignored.
        if (requestCode == 1002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void login(Context context, LoginListener callback) {
        String clientId = ResourceHelper.getStringByName(context, "google_web_client_id");
        Logger.debug("-GoogleLoginImpl-google_web_client_id: " + clientId);

        this.callback=callback;

        // The ID token is requested for the web client id, so getIdToken on the signed-in account
        // carries a token issued for that client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()// Request access to the user's email address.
                .requestIdToken(clientId)
                .build();

        client = GoogleSignIn.getClient(context, gso);

        Intent signInIntent = client.getSignInIntent();

        // context must be an Activity or this cast throws ClassCastException; the result then
        // arrives in that activity's onActivityResult.
        final Activity activity = (Activity) context;
        activity.startActivityForResult(signInIntent, 1002);
    }
}
