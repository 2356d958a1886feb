// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in user. Plain String fields only,
// because the project serializes it with Gson and reads "mId" from the JSON.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mId;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl, String idToken,
                        String serverAuthCode) {
        this.mId = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
