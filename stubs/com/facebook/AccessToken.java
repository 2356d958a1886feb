// Stand-in for the Facebook SDK's AccessToken: the logged-in user's token plus the profile fields
// the login result carried, so the Graph "me" request can answer from them.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final String name;
    private final String email;
    private final String pictureUrl;

    public AccessToken(String token, String applicationId, String userId, String name, String email, String pictureUrl) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    // Set by LoginManager after a successful login, cleared (null) by logOut.
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only a static field; the SDK also caches the token and broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    String getPictureUrl() {
        return pictureUrl;
    }
}
