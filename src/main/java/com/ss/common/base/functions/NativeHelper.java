/*
 * Static helpers that script code calls for device and app facts and simple platform actions: a
 * network description, package name and version, clipboard access, asset text, APK install, system
 * info, the store page, exiting, and an id from Aid. Most methods fetch the current activity from
 * AppActivity.getContext() and use it directly. Failures in the string-returning methods are
 * caught or checked and fall back to "" or "0.0.0" instead of throwing.
 */
package com.ss.common.base.functions;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ss.common.base.Aid;
import com.ss.common.base.SSFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class NativeHelper {

    /**
     * 获取当前网络状态
     */
    public static String getNetState() {
        // Builds an underscore-joined description from three sources, each added only if its
        // service exists: the active connection, the cellular generation and data state, then the
        // Wi-Fi state. E.g. a network reported as type MOBILE and subtype LTE, on an LTE cell with
        // data connected and Wi-Fi enabled, yields MOBILE_LTE_4g_dataconnected_wifienabled_.
        StringBuilder builder = new StringBuilder();
        ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connectivityManager  != null) {
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            if (active != null && active.isConnected()) {
                builder.append(active.getTypeName())
                        .append("_")
                        .append(active.getSubtypeName())
                        .append("_");
            } else {
                builder.append("nettypeunknown").append("_");
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Network types not listed here append nothing, but the separator below is still
            // added, leaving an empty segment.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    builder.append("4g");
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    builder.append("3g");
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    builder.append("2g");
                    break;
                default:

            }
            builder.append("_");

            switch (telephonyManager.getDataState()) {

                case TelephonyManager.DATA_CONNECTED:
                    builder.append("dataconnected");
                    break;
                case TelephonyManager.DATA_CONNECTING:
                    builder.append("dataconnecting");
                    break;
                case TelephonyManager.DATA_DISCONNECTED:
                    builder.append("datadisconnected");
                    break;
                case TelephonyManager.DATA_SUSPENDED:
                    builder.append("datasuspended");
                    break;
                case TelephonyManager.DATA_UNKNOWN:
                    builder.append("dataunknown");
                    break;
                default:

            }
            builder.append("_");
        }

        // WifiManager is taken from the application context rather than the activity.
        WifiManager wifiManager = (WifiManager)AppActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            switch (wifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                    builder.append("wifidisabled");
                    break;

                case WifiManager.WIFI_STATE_DISABLING:
                    builder.append("wifidisabling");
                    break;

                case WifiManager.WIFI_STATE_ENABLED:
                    builder.append("wifienabled");
                    break;

                case WifiManager.WIFI_STATE_ENABLING:
                    builder.append("wifienabling");
                    break;

                case WifiManager.WIFI_STATE_UNKNOWN:
                    builder.append("wifiunknown");
                    break;
                default:
            }
            builder.append("_");
        }

        // Every added section ends with "_", and the result is empty only if none of the three
        // services was available.
        return builder.toString();
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        Activity act = AppActivity.getContext();
        if (act != null) {
            return act.getPackageName();
        }
        return "";
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        // Finishes the activity if there is one, then terminates the process.
        Activity act = AppActivity.getContext();
        if (act != null) {
            act.finish();
        }
        System.exit(0);
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
    }

    /**
     * 退出应用（渠道）
     */
    public static String exitPlatform() {
        // Posts AppActivity.onExit to the UI thread and returns "" at once, without waiting for it
        // to run.
        final Activity act = AppActivity.getContext();
        if (act != null) {
            AppActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity) act).onExit();
                }
            });
        }

        return "";
    }

    /**
     * 复制内容
     */
    public static void copy(final String content) {

        // Copies as plain text with no label; the toast is posted to the UI thread even when no
        // clipboard manager was found.
        ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
        }
        AppActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getContext(), "已复制", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 粘贴内容
     */
    public static String paste() {
        // Only the first clip item is read, coerced to text, so a non-text clip comes back in its
        // text form; an empty or unavailable clipboard gives "".
        String content = "";

        ClipboardManager clipboardManager = (ClipboardManager) AppActivity.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                CharSequence paste = primaryClip.getItemAt(0).coerceToText(AppActivity.getContext());
                content = paste.toString();
            }
        }
        return content;
    }

    /**
     * 获取包版本信息
     */
    public static String getAppVersion() {
        // Expects a current activity; "0.0.0" is returned only when the package lookup fails.
        Activity act = AppActivity.getContext();

        PackageManager localPackageManager = act.getPackageManager();
        try {
            PackageInfo packageInfo = localPackageManager.getPackageInfo(act.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        return "0.0.0";
    }

    /**
     * Reads the whole asset in 8 KB chunks and decodes it as UTF-8; a missing asset or read error
     * yields "".
     */
    public static String getStringFromAsset(String path) {
        String encoding = "utf-8";

        AssetManager assetManager = AppActivity.getContext().getAssets();
        try (InputStream inputStream = assetManager.open(path)) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            byte[] buf = new byte[1024*8];
            while((i=inputStream.read(buf)) > 0) {
                baos.write(buf, 0, i);
            }
            byte[] data = baos.toByteArray();
            return new String(data, 0, data.length, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 安装 apk
     *
     * @param path apk 地址
     */
    public static void installApk(String path) {
        File apkFile = new File(path);
        if (!apkFile.isFile()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = SSFileProvider.getUri(AppActivity.getContext(), path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        System.out.println(uri);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is added so the installer opens as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AppActivity.getContext().startActivity(intent);
    }

    /**
     * 获取系统信息
     */
    public static String getSystemInfo() {
        // Produces JSON like {"system":"android-<release>","brand":...,"model":...}; a failed put
        // only drops that field.
        JSONObject data = new JSONObject();

        try {
            data.put("system", "android-" + Build.VERSION.RELEASE);
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 应用市场评论
     */
    public static void toMarket() {
        String packageName = getPackageName();
        if (packageName == null) return;

        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setData(uri);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAid() {
        return Aid.read();
    }
}
