// Stand-in for Google Sign-In's GoogleSignInClient: builds the sign-in Intent carrying the
// requested options as extras (see GoogleSignIn for the extras and the result protocol).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Builds a plain action Intent with the options as extras, while Play services' sign-in intent
 * opens Google's own sign-in activity.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, context.getPackageName());
        String[] scopes = new String[options.scopes.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.scopes.get(i).getScopeUri();
        }
        intent.putExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
        if (options.idTokenClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN_CLIENT_ID, options.idTokenClientId);
        }
        if (options.serverAuthCodeClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE_CLIENT_ID, options.serverAuthCodeClientId);
        }
        return intent;
    }
}
