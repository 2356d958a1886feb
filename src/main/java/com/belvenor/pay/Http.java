/*
 * Sends JSON requests on background threads and hands results back on the main thread, and shows
 * payment pages in a WebView inside a dialog that passes links with certain URL schemes to
 * external apps. requestNet (POST) and requestNetGet (GET) build the URL, can append a nonce, a
 * timestamp and an MD5 signature, and parse the first response line as JSON. They then post a
 * Message to a main-looper Handler that calls ReqCallback, with what set to the server code or to
 * -1. alidialog and dialogweixin store the shared static context and their own static dialog,
 * which ZfbClient, WxClient and the end bridge later read and dismiss, so one of those two methods
 * must run before its client or the bridge acts.
 */
package com.belvenor.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.belvenor.R;
import com.belvenor.language.CN;
import com.belvenor.language.HK;
import com.belvenor.language.TW;
import com.belvenor.language.US;
import com.belvenor.utils.Md5Util;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.utils.Utils;
import com.belvenor.wx.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Http {
    /**
     * Set by alidialog and dialogweixin and read later by ZfbClient and WxClient to start external
     * activities and show toasts; the most recent caller wins.
     */
    private static Context context;
    /**
     * Dialog opened by alidialog; ZfbClient clears it to null after a hand-off, and end.BackJS
     * clears it too.
     */
    private static Dialog progressDialog;
    /**
     * Dialog opened by dialogweixin; WxClient or end.BackJS dismisses it and sets it to null.
     */
    private static Dialog dialog;
    /**
     * Text that gets signed: appid, nonce, openid and the timestamp in seconds as a query string,
     * with the token appended directly after ts with no key or separator.
     */
    public static String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    /**
     * Query appended to the request URL; it repeats the first four values and carries the
     * upper-case MD5 of SIGNFORMAT instead of the token, so the token itself is not placed in the
     * URL.
     */
    public static String URLFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s&sign=%s";

    /**
     * POSTs jsonObject and returns at once, because the work runs on a new thread for each call.
     * Results reach reqCallback on the main thread: sucess gets the full response JSON when its
     * code is 0, and fail gets the code with a possibly replaced msg, or -1 with an HTTP status or
     * exception text. isTimeout decides whether the signature query is added.
     */
    public static void requestNet(String url, String jsonObject, final boolean isTimeout, final ReqCallback reqCallback) {
        // Bound to the main looper, so the callbacks run on the UI thread whichever thread sends
        // the message.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                super.handleMessage(m);
                String uni = (String) m.obj;
                // Without a context, the text is passed through unchanged.
                if (Utils.getContext() != null) {
                    // CN, TW, HK and US each select their own lookup, and any other country uses
                    // the US one. For a failure, getOrDefault swaps the server text for the entry
                    // keyed by the code and keeps the server text when there is none; success
                    // (what 0) is never replaced.
                    switch (Utils.getContext().getResources().getConfiguration().locale.getCountry()) {
                        case "CN":
                            Log.i("language:", "CN");
                            if (m.what != 0)
                                uni = CN.cnLanguage.getOrDefault(m.what, uni);
                            break;
                        case "TW":
                            Log.i("language:", "TW");
                            if (m.what != 0)
                                uni = TW.twLanguage.getOrDefault(m.what, uni);
                            break;
                        case "HK":
                            Log.i("language:", "HK");
                            if (m.what != 0)
                                uni = HK.hkLanguage.getOrDefault(m.what, uni);
                            break;
                        case "US":
                            Log.i("language:", "US");
                            if (m.what != 0)
                                uni = US.usLanguage.getOrDefault(m.what, uni);
                            break;
                        default:
                            Log.i("language:", "US");
                            if (m.what != 0)
                                uni = US.usLanguage.getOrDefault(m.what, uni);
                            break;
                    }
                    // what 0 carries the whole response JSON string; any other value carries a
                    // message.
                    if (m.what == 0) {
                        reqCallback.sucess(uni.toString());
                    } else {
                        reqCallback.fail(m.what, uni);
                    }
                } else {

                    if (m.what == 0) {
                        reqCallback.sucess(uni.toString());
                    } else {
                        reqCallback.fail(m.what, uni);
                    }
                }
            }
        };
        Log.e("Httpjson", jsonObject);
        // The network work runs off the main thread, which Android requires for socket I/O.
        Thread t = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    String urls = null;
                    if (isTimeout) {
                        // The nonce is a random UUID with its dashes removed, giving 32 hex
                        // characters.
                        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                        Timestamp ts = new Timestamp(System.currentTimeMillis());
                        // Converts to seconds by integer division, so 12345678 ms becomes 12345.
                        long timesp = (ts.getTime() / 1000);
                        // The signature is the MD5 of the signed text, upper-cased, with the token
                        // included only inside the hash.
                        String signns = Md5Util.StringInMd5(String.format(SIGNFORMAT, Config.appid, uuid, Config.WL_OPENID, timesp, Config.WL_TOKEN)).toUpperCase();
                        String signUrl = String.format(URLFORMAT, Config.appid, uuid, Config.WL_OPENID, timesp, signns);
                        // A url starting with http is used as it is; anything else, such as a
                        // relative path, is appended to RetrofitClient.baseUrl.
                        if (url.startsWith("https") || url.startsWith("http"))
                            urls = url + "?" + signUrl;
                        else
                            urls = RetrofitClient.baseUrl + url + "?" + signUrl;
                    } else {
                        if (url.startsWith("https") || url.startsWith("http"))
                            urls = url;
                        else
                            urls = RetrofitClient.baseUrl + url;
                    }
                    Log.d("Httpurl", urls);
                    // 1.请求创建连接
                    URL path = new URL(urls);
                    // 打开网络连接
                    conn = (HttpURLConnection) path.openConnection();
                    // 设置请求方式
                    conn.setRequestMethod("POST");
                    // Output is enabled so a body can be written, and caching is off so each call
                    // reaches the server.
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type",
                            "application/json; charset=UTF-8");
                    conn.setRequestProperty("accept", "application/json");
                    // 设置请求超时
                    conn.setConnectTimeout(60000);
                    // 设置响应超时
                    conn.setReadTimeout(60000);

                    // 有请求体时写入
                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject)) {
                        // 获取字节数组
                        byte[] data = jsonObject.getBytes();
                        // Content-Length is the byte count from getBytes with the platform default
                        // charset, which on Android is UTF-8 and so matches the Charset header.
                        conn.setRequestProperty("Content-Length",
                                String.valueOf(data.length));
                        // 将参数写入到输出流
                        OutputStream outputStream = conn.getOutputStream();
                        // 调用输出流的write方法传入参数
                        outputStream.write(data);
                        // The body must be written and closed before getResponseCode, which sends
                        // the request and waits for the status.
                        outputStream.flush();
                        outputStream.close();
                    }
                    // 2.根据连接的状态码判断请求是否成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Only HTTP 200 reaches here. Only the first line is read, so the response
                        // must be a single-line JSON object; otherwise parsing throws and the
                        // catch reports -1.
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = reader.readLine();
                        Log.e("Http的result===>", line);

                        JSONObject resObj = new JSONObject(line);
                        // A missing code counts as -1, the same value used for transport failures,
                        // and a missing msg becomes an empty string.
                        int code = resObj.optInt("code", -1);
                        String message = resObj.optString("msg", "");
                        if (code == 0) {

                            // Example: {"code":0,...} delivers the entire object text to sucess,
                            // while {"code":3,"msg":"x"} delivers fail(3, "x") before any lookup
                            // by country.
                            Message m = new Message();
                            m.what = code;
                            m.obj =  resObj.toString();
                            handler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.what = code;
                            m.obj =  message;
                            handler.sendMessage(m);
                        }
                    } else {
                        // For a status other than 200, the text is the status and reason joined by
                        // an underscore, for example 404_Not Found.
                        Message m = new Message();
                        m.what = -1;
                        m.obj =conn.getResponseCode()+"_"+ conn.getResponseMessage();
                        handler.sendMessage(m);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception, including malformed JSON or a 60 s timeout, becomes what -1
                    // with the exception message, which may be null.
                    Message m = new Message();
                    m.what = -1;
                    m.obj =e.getMessage();
                    handler.sendMessage(m);
                } finally {

                    // Only the reader is closed here; the output stream was already closed right
                    // after writing.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.start();
    }
    /**
     * GET counterpart of requestNet, with the same URL building, signing and response handling but
     * 30 s timeouts and no request body. Failure text is delivered without the lookup by country.
     * jsonObject only decides whether the status code is logged.
     */
    public static void requestNetGet(String url, String jsonObject, final boolean isTimeout, final ReqCallback reqCallback) {
        Log.e("Httpjson", jsonObject);
        // Main-looper handler that delivers to reqCallback exactly what the worker thread sent.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                super.handleMessage(m);
                String uni = (String) m.obj;


                    if (m.what == 0) {
                        reqCallback.sucess(uni.toString() );
                    } else {
                        reqCallback.fail(m.what, uni);
                    }
                }

        };
        Thread t = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    String urls =null;
                    if (isTimeout) {
                        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                        Timestamp ts = new Timestamp(System.currentTimeMillis());
                        long timesp = (ts.getTime() / 1000);
                        String signns = Md5Util.StringInMd5(String.format(SIGNFORMAT, Config.appid, uuid, Config.WL_OPENID, timesp, Config.WL_TOKEN)).toUpperCase();
                        String signUrl = String.format(URLFORMAT, Config.appid, uuid, Config.WL_OPENID, timesp, signns);
                        if (url.startsWith("https") || url.startsWith("http"))
                            urls = url + "?" + signUrl;
                        else
                            urls = RetrofitClient.baseUrl + url + "?" + signUrl;
                    }else {
                        if (url.startsWith("https") || url.startsWith("http"))
                            urls = url;
                        else
                            urls = RetrofitClient.baseUrl + url;
                    }


                    Log.d("Httpurl",  urls);
                    // 1.请求创建连接
                    URL path = new URL(urls);
                    // 打开网络连接
                    conn = (HttpURLConnection) path.openConnection();
                    // 设置请求方式
                    conn.setRequestMethod("GET" );
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type",
                            "application/json; charset=UTF-8");
                    conn.setRequestProperty("accept", "*/*");

                    // 设置请求超时
                    conn.setConnectTimeout(30000);
                    // 设置响应超时
                    conn.setReadTimeout(30000);

                    // getResponseCode here already sends the GET; the later call returns the same
                    // cached status.
                    if (jsonObject != null
                            && !TextUtils.isEmpty(jsonObject)) {
                        Log.e("Http返回状态码:", "" + conn.getResponseCode());
                    }
                    // 2.根据连接的状态码判断请求是否成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {


                        // Same single-line JSON contract as requestNet: code 0 gives the full
                        // object, other codes give msg, a status other than 200 gives
                        // status_reason, and exceptions give -1.
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = reader.readLine();
                        Log.e("Http的result===>", line);

                        JSONObject resObj = new JSONObject(line);
                        int code = resObj.optInt("code", -1);
                        String message = resObj.optString("msg", "");
                        if (code == 0) {

                            Message m = new Message();
                            m.what = code;
                            m.obj =  resObj.toString();
                            handler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.what = code;
                            m.obj =  message;
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = -1;
                        m.obj =conn.getResponseCode()+"_"+ conn.getResponseMessage();
                        handler.sendMessage(m);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    Message m = new Message();
                    m.what = -1;
                    m.obj =e.getMessage();
                    handler.sendMessage(m);
                } finally {

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Shows a dialog holding a WebView, loads result in it as a URL, and routes later navigations
     * through ZfbClient. Stores context and progressDialog in the statics that the client and the
     * end bridge use. Any setup failure is printed and a toast is shown.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
    public static void alidialog(String result,
                                 Context mContext) {
        try {
            context = mContext;
            progressDialog = new Dialog(context, R.style.NoBackGroundDialog);
            View content = LayoutInflater.from(context).inflate(
					R.layout.dialog, null, false);
			progressDialog.setContentView(content);
			WebView mWebView = content.findViewById(R.id.webview1);

            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable());
            // The background is dimmed to 30 percent, and taps outside do not close the dialog, so
            // it stays until a hand-off or the page calls the bridge.
            progressDialog.getWindow().setDimAmount(0.30f);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

			WebSettings webSettings = mWebView.getSettings();
			// JavaScript is needed both for the page and for the end bridge registered below.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

            // Page scripts can call end.BackJS(text) to close the dialogs and report a failure.
            mWebView.addJavascriptInterface(new end(), "end");

            // Below API 11 the reflection block has its own catch, so a failure there does not
            // stop the page from loading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)// API 11 及以上
            {
                webSettings.setBuiltInZoomControls(true); // 启用缩放
                webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
            } else {
                // 旧版本通过反射获取缩放控制器
                try {
                    Method method = Class.forName(
                            "android.webkit.WebView")
                            .getMethod("getZoomButtonsController");
                    ZoomButtonsController controller = (ZoomButtonsController) method
							.invoke(mWebView, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            mWebView.loadUrl(result);

            mWebView.setWebViewClient(new ZfbClient());
        } catch (Exception e) {
            e.printStackTrace();
            ToastControll.showToast("调起支付失败", context);
        }
    }

    /**
     * Object exposed to page JavaScript under the name end; WebView calls its method on a
     * background thread, not the UI thread.
     */
    static final class end {

        /**
         * Null or empty text is ignored. Otherwise whichever static dialogs exist are dismissed
         * and cleared, and H5Api.cback.fail is called with -1 and the page's text as the message.
         */
        @JavascriptInterface
        public void BackJS(String start) {
            try {
                if (!TextUtils.isEmpty(start)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    H5Api.cback.fail(-1, start);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public static boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * WebView client for the alidialog page; it reads the static context and progressDialog, so
     * alidialog must have set them first.
     */
    public static class ZfbClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never follows a link on its own; each navigation
         * goes through the branches below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {

            try {
                if (checkAliPayInstalled(context)) {
                    if (url.startsWith("alipays://platform")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(url);
                        intent.setData(contentUrl);
                        context.startActivity(intent);
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } else {

                    // When no handler exists, http and https URLs load again in the same view, and
                    // other schemes are dropped.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        if (url.startsWith("alipays://platform")) {

                        } else {
                            view.loadUrl(url);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * Same dialog and WebView setup as alidialog, but kept in the static dialog rather than
     * progressDialog, with WxClient routing navigations. The first load sends referrer as the
     * Referer header.
     */
    public static void dialogweixin(String result, String referrer,
                                    Activity mContext) {
        try {
            context = mContext;
            dialog = new Dialog(context, R.style.NoBackGroundDialog);
            View content = LayoutInflater.from(context).inflate(
					R.layout.dialog, null, false);
			dialog.setContentView(content);
			WebView mWebView = content.findViewById(R.id.webview1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            dialog.getWindow().setDimAmount(0.3f);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

            mWebView.addJavascriptInterface(new end(), "end");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)// API 11 及以上
            {
                webSettings.setBuiltInZoomControls(true); // 启用缩放
                webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
            } else {
                // 旧版本通过反射获取缩放控制器
                try {
                    Method method = Class.forName(
                            "android.webkit.WebView")
                            .getMethod("getZoomButtonsController");
                    ZoomButtonsController controller = (ZoomButtonsController) method
							.invoke(mWebView, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            // These headers apply only to this loadUrl call; later loads made by WxClient go out
            // without them.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("Referer", referrer);

            // The client is set before loading, so the first redirect already passes through
            // WxClient.
            mWebView.setWebViewClient(new WxClient());
            mWebView.loadUrl(result, maps);

        } catch (Exception e) {
            e.printStackTrace();
            ToastControll.showToast("调起支付失败", context);
        }
    }

    /**
     * WebView client for the dialogweixin page; it reads the static context and dialog set by
     * dialogweixin.
     */
    public static class WxClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            try {
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    context.startActivity(intent);
                    dialog.dismiss();
                    dialog = null;
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }


        /**
         * Repeats the same hand-off when a finished page's URL has the pay prefix; any exception
         * is printed and ignored before the base class runs.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    context.startActivity(intent);
                    dialog.dismiss();
                    dialog = null;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            super.onPageFinished(view, url);
        }
    }


}
