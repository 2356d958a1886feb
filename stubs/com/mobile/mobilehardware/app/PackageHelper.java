// Stand-in for the mobilehardware library's PackageHelper: the app's own PackageManager entry as JSON.
package com.mobile.mobilehardware.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageHelper {

    public static JSONObject getPackageInfo(Context context) {
        JSONObject info = new JSONObject();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            info.put("packageName", pi.packageName);
            info.put("versionName", pi.versionName);
            info.put("versionCode", pi.getLongVersionCode());
            info.put("firstInstallTime", pi.firstInstallTime);
            info.put("lastUpdateTime", pi.lastUpdateTime);
            info.put("appName", pm.getApplicationLabel(context.getApplicationInfo()).toString());
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
