// Stand-in for the Facebook SDK's LoginManager: login runs as an activity started for a result
// (request code CallbackManager.LOGIN_REQUEST_CODE) and finishes through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/*
 * Login intent: action "com.facebook.LOGIN", extra "permissions" (String[]).
 * Result protocol (what a test or the Facebook app sends back):
 *   RESULT_OK + "error"                 -> onError(FacebookAuthorizationException(error))
 *   RESULT_OK + "user_id" (required), optional "name", "email", "picture_url", "token"
 *                                       -> current AccessToken set, onSuccess(LoginResult)
 *   RESULT_OK without "user_id"         -> onError(FacebookAuthorizationException)
 *   RESULT_CANCELED, other codes, or null data -> onCancel()
 * A missing "token" gets a generated one. The application id is the manifest meta-data
 * "com.facebook.sdk.ApplicationId", or "" when absent.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;

    private Activity activity;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
            }
        });
    }

    /**
     * The SDK logs in even without the Facebook app; this starts a custom action, and with no
     * activity for it startActivityForResult throws ActivityNotFoundException.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.activity = activity;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    /**
     * Only clears the token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String error = data.getStringExtra("error");
        if (error == null && data.getStringExtra("user_id") == null) {
            error = "no user_id in login result";
        }
        if (error != null) {
            callback.onError(new FacebookAuthorizationException(error));
            return;
        }
        String token = data.getStringExtra("token");
        AccessToken accessToken = new AccessToken(
                token != null ? token : UUID.randomUUID().toString(),
                applicationId(),
                data.getStringExtra("user_id"),
                data.getStringExtra("name"),
                data.getStringExtra("email"),
                data.getStringExtra("picture_url"));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    private String applicationId() {
        if (activity == null) {
            return "";
        }
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object id = metaData == null ? null : metaData.get("com.facebook.sdk.ApplicationId");
            return id == null ? "" : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
