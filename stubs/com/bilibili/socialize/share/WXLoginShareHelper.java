// Stand-in for the optional WeChat login and share module that BaseChannel loads by name; the WeChat
// app is not on this machine. Login answers with the "com.callback.wx" broadcast and a code naming
// this device's WeChat user; shares answer the handler with the messages BaseChannel reads
// (0 done with data, 1 failed with arg1 as code, 2 a share report as JSON).
package com.bilibili.socialize.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class WXLoginShareHelper {
    private static String wechatId = "";

    public static void initWechatID(Context context, String wxAPPID) {
        wechatId = wxAPPID;
    }

    public static void OpenWx(Context context) {
        if (wechatId.isEmpty()) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent("com.callback.wx");
        intent.setPackage(context.getPackageName());
        intent.putExtra("code", wechatId + "-" + device);
        context.sendBroadcast(intent);
    }

    public static void getdata(Activity activity, HashMap<String, Object> hashMap, String info, int overtime, Handler handler) {
        if (wechatId.isEmpty()) {
            handler.obtainMessage(1, -1, 0, "wechat is not registered").sendToTarget();
            return;
        }
        JsonObject share = new Gson().fromJson(info, JsonObject.class);
        JsonObject report = new JsonObject();
        for (String key : new String[]{"func", "uuid", "type", "method", "material", "materialid", "transmitargs"}) {
            if (share.has(key)) {
                report.add(key, share.get(key));
            }
        }
        report.addProperty("result", "ok");
        handler.obtainMessage(2, report.toString()).sendToTarget();
    }

    public static void share(Activity activity, String shareurl, String title, int viewID, Handler handler) {
        if (wechatId.isEmpty()) {
            handler.obtainMessage(1, -1, 0, "wechat is not registered").sendToTarget();
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", shareurl);
        result.addProperty("title", title);
        handler.obtainMessage(0, result.toString()).sendToTarget();
    }

    public static void getSystemShare(Activity activity, HashMap<String, Object> hashMap, Handler handler) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(hashMap.get("url")));
        activity.startActivity(Intent.createChooser(send, String.valueOf(hashMap.get("title"))));
        handler.obtainMessage(0).sendToTarget();
    }
}
