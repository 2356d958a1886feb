/*
 * Connects the SDK to Facebook for login and sharing, keeping all state in static fields. For
 * login, onThridLogin either hands an existing openid straight to BaseChannel.loginbythirdpart, or
 * registers login callbacks through fb_init and starts a read-permission login; on success,
 * requestFBInfo fetches the Graph profile and forwards it. For sharing, getdata sets the isShare
 * guard and runs buryinPoint, whose success data is the share JSON passed to doShare; doShare
 * opens a link or photo dialog whose result lands in facebookCallback. The host activity must
 * forward its results to onActivityResult, or neither login nor share callbacks ever fire.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belvenor.entity.Share;
import com.belvenor.utils.ChannelCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookChannel extends BaseChannel {

    public static final String TAG = FaceBookChannel.class.getSimpleName();
    /**
     * One manager serves both login and sharing: fb_init replaces it on each login, and doShare
     * creates one only when none exists yet.
     */
    public static CallbackManager callbackManager;
    /**
     * Rebuilt on every doShare call; fbshare shows photos through whichever dialog doShare created
     * last.
     */
    public static ShareDialog _fbShareDialog;
    /**
     * Set by onThridLogin and doShare; getBitmap uses it for runOnUiThread and Glide, so doShare
     * must set it before a remote image is loaded.
     */
    private static Activity mactivity;
    /**
     * Guard against overlapping shares: getdata sets it, and the share's success, cancel, error
     * and early-failure paths clear it.
     */
    public static boolean isShare;
    /**
     * Callback of the most recent share, read later by facebookCallback and by getBitmap's load
     * failure.
     */
    private static ChannelCallback channelCallback;

    /**
     * Each call creates a fresh CallbackManager and registers the login callback on it, so login
     * results reach only the callback and map of the latest call.
     */
    public static void fb_init(final ChannelCallback callback, final HashMap<String, Object> map) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "登录成功");
                String applicationId = loginResult.getAccessToken().getApplicationId();//渠道ID
                String accountId = loginResult.getAccessToken().getUserId();//渠道用户uid

                // The profile request uses the current access token, which a successful login has
                // just set.
                requestFBInfo(callback, map);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "登录取消");
                callback.fail(-1, "login cancel");

            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "登录错误");
                // On an authorization error, any lingering session is logged out so the next login
                // attempt does not start from it.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    callback.fail(-1, exception.getMessage());
                    //Login Fail
                } else {
                    //login Fail
                    callback.fail(-1, exception.getMessage());
                }

            }

        });


    }

    /**
     * Checks only whether a current access token object exists.
     */
    public static boolean fbIsLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * The map drives the branch: a non-empty openid skips Facebook unless account_type is -1. For
     * example, openid "abc" with account_type 0 goes straight to loginbythirdpart, while the same
     * openid with account_type -1 runs a full Facebook login.
     */
    public static void onThridLogin(Activity mactivity, final HashMap<String, Object> map, final ChannelCallback callback) {

        boolean flag = true;
        // The (int) cast requires an Integer value; any other type throws ClassCastException.
        if (map.containsKey("account_type") && (int) map.get("account_type") == -1) {
            flag = false;
        }
        if (map.containsKey("openid") && ((String) map.get("openid")).length() > 0 && flag) {
            BaseChannel.loginbythirdpart(map, callback);
            return;
        }

        // Logging out first means the login below starts a new session instead of reusing the old
        // token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        String[] readPermissions;
        // A caller-supplied "permission" value must be a String[]; otherwise public_profile and
        // email are requested.
        if (map.containsKey("permission")) {
            readPermissions = (String[]) map.get("permission");
        } else {
            readPermissions = new String[]{"public_profile", "email",};
        }
        FaceBookChannel.mactivity = mactivity;
        // The callback must be registered before the login starts, so that the result arriving
        // through onActivityResult has somewhere to go.
        fb_init(callback, map);
        LoginManager.getInstance().logInWithReadPermissions(mactivity, Arrays.asList(readPermissions));


    }

    /**
     * Does nothing until fb_init or doShare has created callbackManager.
     */
    public static void onActivityResult(Activity mActivity, int requestCode, final int returnCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, returnCode, data);
        }
    }

    /**
     * 发起登录请求, 获取Facebook信息
     */
    public static void requestFBInfo(final ChannelCallback callback, final HashMap<String, Object> map) {
        Bundle mBundle = new Bundle();
        // Picture is requested here, but its URL is read back from the raw response below instead
        // of from the parsed object.
        mBundle.putString("fields", "id,name,location,email,age_range,first_name,last_name,link,gender,locale,picture,timezone,updated_time,verified");
        final GraphRequest request =
                GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            try {
                                // The nested picture object is dropped and replaced by a flat
                                // "url" field, e.g. raw {"picture":{"data":{"url":"U"}}} gives
                                // object.url = "U". Only JSON parse errors are caught inside; any
                                // other exception reaches the outer catch and fails the login.
                                object.remove("picture");
                                object.remove("__debug__");
                                try {
                                    JSONObject raw = new JSONObject(response.getRawResponse());
                                    object.put("url", raw.optJSONObject("picture").optJSONObject("data").optString("url", ""));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The caller's map is changed in place, gaining ext and type
                                // before it goes to loginbythirdpart.
                                map.put("ext", object);
                                map.put("type", "facebook");
                                // Any "fbfilter" key, whatever its value, ends the flow with an
                                // empty success and skips the SDK login.
                                if (map.containsKey("fbfilter")) {
                                    callback.sucess("");
                                    return;
                                }

                                BaseChannel.loginbythirdpart(map, callback);
                            } catch (Exception e) {
                                callback.fail(-1, e.getMessage());
                            }
                        } else {
                            // A null object means the request failed, so the response error is
                            // reported instead.
                            String errorStr = response.getError().toString();
                            callback.fail(-1, errorStr);
                        }
                    }
                });

        request.setParameters(mBundle);
        // Runs in the background; the callback above fires later, when the response arrives.
        request.executeAsync();
    }


    public static void getdata(Activity activity, HashMap<String, Object> map, ChannelCallback callback) {
        // While a share is pending, further calls are ignored and their callback is never invoked.
        if (!isShare) {
            isShare = true;
            channelCallback = callback;
            buryinPoint(activity, map, new ChannelCallback() {
                @Override
                public void sucess(String data) {
                    // The success data from buryinPoint is the share JSON that doShare parses.
                    doShare(activity, data, channelCallback);
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i("fail", msg);
                    isShare = false;
                    // Routing through onError clears isShare and fails the stored channelCallback
                    // with the same message.
                    facebookCallback.onError(new FacebookException(msg));

                }
            });
        }

    }


    /**
     * Success and cancel both rebuild report fields from sharejsonCall and send them through
     * report, with result "ok" or "fail"; errors bypass report and fail channelCallback directly.
     */
    public static FacebookCallback facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.i("onSuccess", "result");
            isShare = false;
            Gson gson = new Gson();
            // doShare sets sharejsonCall before the dialog opens, so it holds the JSON of the
            // share that just finished.
            Share share = gson.fromJson(sharejsonCall, Share.class);

            HashMap<String, Object> maps = new HashMap<>();
            maps.put("func", share.getFunc());

            maps.put("uuid", share.getUuid());

            maps.put("type", share.getType());

            maps.put("method", share.getMethod());

            maps.put("material", share.getMaterial());

            maps.put("materialid", share.getMaterialid());

            maps.put("transmitargs", share.getTransmitargs());

            maps.put("custom", maps.get("custom"));

            maps.put("result", "ok");
            report(maps, channelCallback);
        }

        @Override
        public void onCancel() {
            Log.i("onCancel", "");
            isShare = false;
            Gson gson = new Gson();
            Share share = gson.fromJson(sharejsonCall, Share.class);

            HashMap<String, Object> maps = new HashMap<>();
            maps.put("func", share.getFunc());

            maps.put("uuid", share.getUuid());

            maps.put("type", share.getType());

            maps.put("method", share.getMethod());

            maps.put("material", share.getMaterial());

            maps.put("materialid", share.getMaterialid());

            maps.put("transmitargs", share.getTransmitargs());

            maps.put("custom", maps.get("custom"));

            // A user cancel is not a channelCallback failure; it is reported like a success but
            // with result "fail".
            maps.put("result", "fail");
            report(maps, channelCallback);
        }

        @Override
        public void onError(FacebookException error) {
            Log.i("onError", "");
            isShare = false;
            // Unlike success and cancel, an error sends nothing to report.
            channelCallback.fail(-1, error.getMessage());

        }
    };

    /**
     * Only material "url" shares a link; "image" and any other value share a photo. A JSON that
     * cannot be read resets isShare and fails the share.
     */
    public static void doShare(final Activity activity, String jsonCall, ChannelCallback callback) {
        mactivity = activity;
        // Stored for facebookCallback, which parses it once the dialog returns.
        sharejsonCall = jsonCall;
        _fbShareDialog = new ShareDialog(activity);
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }

        // The callback is registered on the new dialog each time, through the same manager that
        // onActivityResult feeds.
        _fbShareDialog.registerCallback(callbackManager, facebookCallback);

        try {
            channelCallback = callback;
            JSONObject jo = new JSONObject(jsonCall);
            // optString gives "" when "image" is missing, and "" does not start with "http", so it
            // falls to the file check and fails with "photo not exist".
            String mImageUrl = jo.optString("image");
            // getString throws JSONException when "material" is missing, which the catch below
            // turns into a failed share.
            String material = jo.getString("material");
            int material_type = 2;
            if (material.equals("image")) {
                material_type = 2;
            } else if (material.equals("url")) {
                material_type = 0;
            }
            if (material_type == 0) {//链接
                // Whenever the dialog cannot show this content type, the caller gets the login
                // message.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(jo.getString("url")))
                            .build();
                    _fbShareDialog.show(linkContent);

                } else {
                    isShare = false;
                    channelCallback.fail(-1, "Please login to Facebook first");
                }
            } else if (material_type == 2) {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    // The "http" prefix covers https URLs too; anything else is treated as a local
                    // file path.
                    if (mImageUrl.startsWith("http")) {
                        getBitmap(mImageUrl, new CallBitmapInter() {
                            @Override
                            public void getCall(Bitmap bitmap) {
                                // Glide delivers the bitmap on the UI thread; fbshare still posts
                                // its work there itself.
                                fbshare(bitmap, activity);
                            }
                        });
                    } else {
                        File imageFile = new File(mImageUrl);
                        if (!imageFile.exists()) {
                            isShare = false;
                            channelCallback.fail(-1, "photo not exist");
                            return;
                        }
                        fbshare(BitmapFactory.decodeFile(mImageUrl), activity);
                    }
                } else {
                    isShare = false;
                    channelCallback.fail(-1, "Please login to Facebook first");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage().toString());
            isShare = false;
            channelCallback.fail(-1, e.getMessage());
        }

    }


    /**
     * Callers reach this from both the UI thread and Glide callbacks, so showing the dialog is
     * always posted to the UI thread; it relies on _fbShareDialog from the preceding doShare.
     */
    private static void fbshare(Bitmap bitmap, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePhoto.Builder photo_builder = new SharePhoto.Builder()
                        .setBitmap(bitmap);

                SharePhotoContent photo_content = new SharePhotoContent.Builder()
                        .addPhoto(photo_builder.build())
                        .build();
                _fbShareDialog.show(photo_content);
            }
        });


    }

    /**
     * Finds an external-storage image by file name only: "/sdcard/Pictures/a.jpg" is matched on
     * display name "a.jpg". The first matching row's _ID becomes a content URI, or null if nothing
     * matches.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[]{path.substring(path.lastIndexOf("/") + 1)},
                null);

        Uri uri = null;
        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }

        // Closed on both branches before returning.
        cursor.close();
        return uri;
    }

    /**
     * getBitmap delivers the loaded bitmap through this interface.
     */
    public interface CallBitmapInter {         //定义接口
        void getCall(Bitmap bitmap);
    }

    /**
     * The background thread only posts work to the UI thread, where Glide must be started. The
     * in-memory cache is cleared before loading, so the image is always reloaded from its source.
     * If the load fails, isShare is reset and the share fails.
     */
    public static void getBitmap(String url, CallBitmapInter callBitmapInter) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Relies on mactivity already being set, which doShare does before calling
                    // getBitmap.
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(mactivity).clearMemory();
                            Log.e("分享图片地址链接分享", "分享图片地址：" + url);
                            Glide.with(mactivity)
                                    .load(url)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap bit_map, GlideAnimation<? super Bitmap> glideAnimation) {
                                            callBitmapInter.getCall(bit_map);//将bitmap传给调用接口的客户端
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            isShare = false;
                                            channelCallback.fail(-1, "photo load failed");
                                        }
                                    });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only exceptions raised while posting to the UI thread land here; Glide load
                    // errors go to onLoadFailed.
                    isShare = false;
                }
            }
        }).start();
    }

    /**
     * JSON of the latest share; empty until doShare first runs.
     */
    public static String sharejsonCall = "";
}
