// Stand-in for the mobilehardware library's BuildHelper: the device's android.os.Build values as JSON.
package com.mobile.mobilehardware.build;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildHelper {

    public static JSONObject mobGetBuildInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("device", Build.DEVICE);
            info.put("product", Build.PRODUCT);
            info.put("board", Build.BOARD);
            info.put("hardware", Build.HARDWARE);
            info.put("fingerprint", Build.FINGERPRINT);
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("release", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
