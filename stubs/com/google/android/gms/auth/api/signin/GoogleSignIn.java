// Stand-in for Google Sign-In's GoogleSignIn: creates clients and turns the sign-in activity's
// result Intent into an account (protocol below).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Sign-in protocol of this stand-in.
 * Request (GoogleSignInClient.getSignInIntent): action "com.google.android.gms.auth.GOOGLE_SIGN_IN",
 *   extras "calling_package" (String), "scopes" (String[]), "request_email" (boolean) and, when requested,
 *   "id_token_client_id" / "server_auth_code_client_id" (String). The app starts it for a result.
 * Result (sent back by the sign-in activity or a test): extras "id" (required), "email", "display_name",
 *   "photo_url", and the request's "id_token_client_id" / "server_auth_code_client_id" copied back if the
 *   caller asked for an ID token / server auth code (they are then derived from the client id and user id).
 *   A null Intent or one without "id" is a failure: ApiException with the int extra "status_code" if
 *   present, otherwise 12501 (sign-in cancelled).
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CALLING_PACKAGE = "calling_package";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ID_TOKEN_CLIENT_ID = "id_token_client_id";
    public static final String EXTRA_SERVER_AUTH_CODE_CLIENT_ID = "server_auth_code_client_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_STATUS_CODE = "status_code";

    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            String message = status == SIGN_IN_CANCELLED ? "Sign-in cancelled" : "Sign-in failed";
            return Tasks.forException(new ApiException(status, message));
        }
        String id = data.getStringExtra(EXTRA_ID);
        String email = data.getStringExtra(EXTRA_EMAIL);
        String idTokenClientId = data.getStringExtra(EXTRA_ID_TOKEN_CLIENT_ID);
        String authCodeClientId = data.getStringExtra(EXTRA_SERVER_AUTH_CODE_CLIENT_ID);
        String idToken = idTokenClientId == null ? null : makeIdToken(idTokenClientId, id, email);
        String authCode = authCodeClientId == null ? null : makeServerAuthCode(authCodeClientId, id);
        return Tasks.forResult(new GoogleSignInAccount(id, email, data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_PHOTO_URL), idToken, authCode));
    }

    // Unsigned JWT (header.payload.) naming the client as audience and the user as subject.
    private static String makeIdToken(String clientId, String id, String email) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("iss", "https://accounts.google.com");
            payload.put("aud", clientId);
            payload.put("sub", id);
            if (email != null) {
                payload.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Google signs real ID tokens; a verifier that checks the signature rejects this one,
        // which has no expiry either.
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    // One code per client and user: "4/" + SHA-256 of "clientId:id".
    private static String makeServerAuthCode(String clientId, String id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Google issues real codes; this one is only derived locally, so Google's token
            // endpoint will not accept it.
            return "4/" + base64Url(digest.digest((clientId + ":" + id).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
