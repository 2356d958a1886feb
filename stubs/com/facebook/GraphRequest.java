// Stand-in for the Facebook SDK's GraphRequest: only the "me" request, answered from the profile kept
// in the AccessToken, computed on a background thread and delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request from the name, email and picture URL stored in the AccessToken, on a
 * new thread with delivery on the main looper; unlike the SDK, it makes no Graph API network call,
 * and executeAsync returns nothing rather than a GraphRequestAsyncTask.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject object;
                final GraphResponse response;
                if (accessToken == null) {
                    object = null;
                    response = new GraphResponse(null, new FacebookException("no access token"));
                } else {
                    object = buildMe();
                    response = new GraphResponse(object.toString(), null);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(object, response);
                    }
                });
            }
        }).start();
    }

    // Like the Graph API, "me" without a "fields" parameter answers id and name.
    private JSONObject buildMe() {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", accessToken.getUserId());
                        break;
                    case "name":
                        me.putOpt("name", accessToken.getName());
                        break;
                    case "email":
                        me.putOpt("email", accessToken.getEmail());
                        break;
                    // Picture data holds only the url here, while the Graph API also returns
                    // width, height and is_silhouette.
                    case "picture":
                        JSONObject data = new JSONObject().putOpt("url", accessToken.getPictureUrl());
                        me.put("picture", new JSONObject().put("data", data));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
