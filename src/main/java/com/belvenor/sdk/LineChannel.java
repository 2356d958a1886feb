/*
 * Login runs in two steps that share static state: onThridLogin keeps the request map and callback
 * and starts the LINE login activity, and onActivityResult later adds the LINE profile to that map
 * and sends it on to BaseChannel's third-party login. Sharing asks the server for the function
 * point's share data through buryinPoint, opens LINE's share URL, and reports the outcome with the
 * server's own fields.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvenor.utils.ChannelCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static LINE login and share bridge, loaded by Channel like the Facebook and Google Play ones.
 */
public class LineChannel extends BaseChannel {

    /**
     * Request code that tags the LINE login activity's result.
     */
    public static final int REQUESTCODE = 1000;
    /**
     * The pending login's map and callback, set by onThridLogin and read by onActivityResult; a
     * newer login replaces both.
     */
    private static HashMap<String, Object> mhashMap;
    private static ChannelCallback callback;

    /**
     * Same shortcut rule as Facebook: a non-empty "openid" logs in directly unless account_type is
     * -1; otherwise the LINE login runs and its result arrives through onActivityResult.
     */
    public static void onThridLogin(Activity activity, HashMap<String, Object> map, ChannelCallback channelCallback) {
        // flag is false only when account_type is present and equals -1; the cast needs an Integer
        // there. {"openid":"abc"} logs in directly, {"openid":"abc","account_type":-1} runs the
        // LINE login.
        boolean flag = !(map.containsKey("account_type") && (int) map.get("account_type") == -1);
        // openid must be a String when present; an empty one falls through to the LINE login.
        if (map.containsKey("openid") && ((String) map.get("openid")).length() > 0 && flag) {
            BaseChannel.loginbythirdpart(map, channelCallback);
            return;
        }
        mhashMap = map;
        callback = channelCallback;
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, activity.getString(R.string.line_channel_id)), REQUESTCODE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // Every response code other than SUCCESS, a cancel included, answers fail with -1 and the
        // SDK's error data.
        if (result.getResponseCode() != LineApiResponseCode.SUCCESS) {
            callback.fail(-1, result.getErrorData());
            return;
        }
        LineProfile profile = result.getLineProfile();
        // The profile goes to the server as ext with id, name and picture url; a profile without a
        // picture sends an empty url.
        JSONObject ext = new JSONObject();
        try {
            ext.put("id", profile.getUserId());
            ext.put("name", profile.getDisplayName());
            ext.put("url", profile.getPictureUrl() == null ? "" : profile.getPictureUrl().toString());
        } catch (JSONException e) {
            // A JSON failure ends the login as fail -1 with the exception's message.
            callback.fail(-1, e.getMessage());
            return;
        }
        // Added to the kept map, so the server gets the game's keys plus ext and type.
        mhashMap.put("ext", ext);
        mhashMap.put("type", "line");
        BaseChannel.loginbythirdpart(mhashMap, callback);
    }

    /**
     * Gets the share of the function point and opens LINE's share page with its link (or image),
     * then reports the share.
     */
    public static void getdata(Activity activity, HashMap<String, Object> map, ChannelCallback channelCallback) {
        buryinPoint(activity, map, new ChannelCallback() {
            @Override
            public void sucess(String data) {
                // The server's answer is read into a map; Gson reads its numbers as Double.
                HashMap<String, Object> share = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // material "url" shares the url field, any other value the image field; a missing
                // field is sent as the text "null".
                Object text = "url".equals(share.get("material")) ? share.get("url") : share.get("image");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/share?text=" + Uri.encode(String.valueOf(text))));
                // startActivity throws when no app handles the link; the report then carries
                // "fail" instead of "ok".
                try {
                    activity.startActivity(intent);
                    share.put("result", "ok");
                } catch (Exception e) {
                    share.put("result", "fail");
                }
                // The server's code is dropped, so the report carries the share fields plus
                // result.
                share.remove("code");
                // Reported in both cases; channelCallback goes to report, which answers it.
                report(share, channelCallback);
            }

            @Override
            public void fail(int code, String msg) {
                // A failed share fetch answers the caller directly, with no LINE page and no
                // report.
                channelCallback.fail(code, msg);
            }
        });
    }
}
