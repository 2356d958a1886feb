// Stand-in for Google Sign-In's GoogleSignInOptions: what the sign-in request asks for
// (scopes, ID token and server auth code client ids, email).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * DEFAULT_SIGN_IN here requests no scopes, unlike the real default, which asks for the user's ID
 * and basic profile.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(new ArrayList<>(), null, null, false);

    final List<Scope> scopes;
    final String idTokenClientId;
    final String serverAuthCodeClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(List<Scope> scopes, String idTokenClientId, String serverAuthCodeClientId,
                                boolean requestEmail) {
        this.scopes = scopes;
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {

        private final List<Scope> scopes;
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            requestEmail = options.requestEmail;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new ArrayList<>(scopes), idTokenClientId, serverAuthCodeClientId, requestEmail);
        }
    }
}
