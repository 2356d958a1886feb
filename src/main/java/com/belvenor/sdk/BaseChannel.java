/*
 * Provides a static front end that host game code calls for login, account, sharing, ads, payment
 * and reporting. It is backed by a JSON-over-HTTP channel API and by optional modules found by
 * class name. init must run first: it stores the base URL and channel ids in Config, restores the
 * saved login from the "wx" preferences and sets the clipboard handle that getMobileInfo reads.
 * Most calls add app and channel ids to the caller's map, serialize it with org.json, post it
 * through Http and pass the reply string unchanged to the ChannelCallback. Login calls also write
 * openid, token, login type and the raw reply into both Config and the "wx" preferences. Ad, share
 * and pay-init calls load classes through the activity's class loader and do nothing when a module
 * is absent, with results coming back as Handler messages on the main looper.
 */
package com.belvenor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belvenor.entity.Share;
import com.belvenor.entity.ThirdResult;
import com.belvenor.entity.ThirdResultExt;
import com.belvenor.entity.UkUser;
import com.belvenor.entity.User;
import com.belvenor.entity.WxUser;
import com.belvenor.grantor.PermissionListener;
import com.belvenor.grantor.PermissionsUtil;
import com.belvenor.pay.Callback;
import com.belvenor.pay.H5Api;
import com.belvenor.pay.Http;
import com.belvenor.pay.ReqCallback;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.Md5Util;
import com.belvenor.utils.O_EYE;
import com.belvenor.utils.O_EYEListener;
import com.belvenor.utils.PhoneIdHelper;
import com.belvenor.utils.RetrofitClient;
import com.belvenor.utils.SPUtils;
import com.belvenor.utils.Utils;
import com.belvenor.wx.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.mobilehardware.app.PackageHelper;
import com.mobile.mobilehardware.build.BuildHelper;
import com.mobile.mobilehardware.simcard.SimCardHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the class itself keeps only the clipboard handle, the broadcast receiver
 * and the activity captured by initAD, while the session and ids live in Config and the "wx"
 * preferences.
 */
public class BaseChannel {

    public static final String TAG = "BaseChannel";
    /**
     * Set by init; getMobileInfo uses it without a null check, so any call that builds ext before
     * init throws NullPointerException.
     */
    public static ClipboardManager myClipboard;
    /**
     * Five placeholders, with the last appended straight after ts and no separator:
     * format("a","n","o","t","K") gives appid=a&nonce=n&openid=o&ts=tK.
     */
    public static String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    /**
     * Class name of the billing helper whose static init(Activity) startPay calls after some
     * logins.
     */
    private static String GOOGLEPLAYINAPPPAYPACKAGECLASS = "com.sdk.advchannelsdk.BillingClientManager2";
    /**
     * Class name of the social helper behind initWechatID, OpenWx, share, getSystemShare and the
     * share branch of getdata; each call reaches a static method looked up by name and parameter
     * types.
     */
    private static String WXPACKNAME = "com.bilibili.socialize.share.WXLoginShareHelper";
    /**
     * First ad module: it receives init(Activity), setHandler, playAd, isPlay and lifecycle calls
     * that take no arguments.
     */
    private static final String PACKNAME = "com.sdk.ad.Ad";
    /**
     * Second ad module: it receives init(Activity), listener, showAd(String) and lifecycle calls
     * that take the Activity.
     */
    private static final String PACKNAME_OPENMEDIATION = "com.weile.openmediation.AdsHelper";
    /**
     * The single receiver for the com.callback.wx broadcast; the first OpenWx creates it and
     * onDestroy releases it.
     */
    private static WXBroadcastReceiver wxBroadcastReceiver;
    /**
     * Activity captured by initAD and used by startPay after login; while it is null, startPay
     * does nothing.
     */
    private static Activity mactivity;

    public static void initThird(Context context) {
    }

    /**
     * Must run before any other entry point. It sets up Utils, whose getContext later calls depend
     * on, points RetrofitClient at baseUrl and copies the ids into Config for the request builders
     * below. It then reloads UID, openid, token, login type and login info from the "wx"
     * preferences that the login methods write, so a session survives a restart.
     */
    public static void init(Context context,
                            String baseUrl,
                            String appid,
                            String channelid,
                            String fromChannel,
                            String sourceChannel) {
        Utils.init(context);
        RetrofitClient.baseUrl = baseUrl;
        Config.appid = appid;
        Config.channelid = channelid;
        Config.fromChannel = fromChannel;
        Config.sourceChannel = sourceChannel;
        appListener(context);
        // Missing keys give an empty session: empty strings and login type 0, the same values
        // logout writes.
        Config.UID = SPUtils.getInstance("wx").getString("WL_UID", "");
        Config.WL_OPENID = SPUtils.getInstance("wx").getString("WL_OPENID", "");
        Config.WL_TOKEN = SPUtils.getInstance("wx").getString("WL_TOKEN", "");
        Config.type_login = SPUtils.getInstance("wx").getInt("WL_PARAM_LOGIN_TYPE", 0);
        Config.login_info = SPUtils.getInstance("wx").getString("WL_PARAM_LOGIN_INFO", "");
        // Needed by getMobileInfo, which every login and most account calls use to build ext.
        myClipboard = (ClipboardManager) Utils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Installs a VM policy built from a fresh builder with no detections set, replacing any VM
        // policy the host installed earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    /**
     * Stores the activity for startPay, then calls the static init(Activity) of each ad module in
     * turn. Each module has its own try block, so a missing first module does not stop the second.
     * loadClass throws ClassNotFoundException for an absent class and the empty catch absorbs it,
     * so the SDK runs with either module, both, or neither.
     */
    public static void initAD(Activity activity) {
        mactivity = activity;
        try {
            Class csd = activity.getClass().getClassLoader().loadClass(PACKNAME);
            if (csd != null) {
                Method method = csd.getMethod("init", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
        }
        try {
            Class cs1 = activity.getClass().getClassLoader().loadClass(PACKNAME_OPENMEDIATION);
            if (cs1 != null) {
                Method method = cs1.getMethod("init", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
        }
    }


    /**
     * The host calls this from its activity's onCreate; it is what sets mactivity, so startPay
     * after login depends on it.
     */
    public static void onCreate(Activity activity) {
        initAD(activity);
    }

    /**
     * Reports success at once with an empty string; no work is done at launch.
     */
    public static void onLauchOnCreate(Activity activity, ChannelCallback channelCallback) {
        channelCallback.sucess("");
    }

    /**
     * Variant of getdata that chooses the ad path from the caller's forcetype key rather than from
     * the server reply. With forcetype ad it plays an ad locally and reports the outcome.
     * Otherwise it asks for storage permission, fetches share data and hands the reply to the
     * social helper.
     */
    public static void getdata_temp(Activity activity, HashMap<String, Object> hashMap, int overtime, ChannelCallback channelCallback) {
        // Added to the caller's own map, which the ad handler and the social helper read later as
        // well.
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        // Serialized here, so the request body reflects the map at this moment, before the social
        // helper or anything else changes it.
        String json = new JSONObject(hashMap).toString();
        // Only the exact value ad selects the local ad path; any other value, or no forcetype key,
        // goes to the share request.
        if (hashMap.containsKey("forcetype") && hashMap.get("forcetype").equals("ad")) {
            // func is echoed back in the report, so the ad path will not start without it and
            // fails with -1 instead.
            if (!hashMap.containsKey("func")) {
                channelCallback.fail(-1, "func param error");
                return;
            }
            // Ad modules report through message codes: what 1 is reported with result ok, 2 with
            // result closead, and 3 fails the callback with -1. Other codes are ignored. Both
            // reports carry the caller's func and transmitargs, not anything from a server reply.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("func", hashMap.get("func"));
                        args.put("type", "ad");
                        args.put("transmitargs", hashMap.get("transmitargs"));
                        args.put("fromChannel", Config.fromChannel);
                        args.put("result", "ok");
                        // The ChannelCallback receives the reply to this report call, not a value
                        // from the ad module.
                        report(args, channelCallback);
                    } else if (msg.what == 2) {
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("func", hashMap.get("func"));
                        args.put("type", "ad");
                        args.put("transmitargs", hashMap.get("transmitargs"));
                        args.put("fromChannel", Config.fromChannel);
                        args.put("result", "closead");
                        report(args, channelCallback);
                    } else if (msg.what == 3) {
                        channelCallback.fail(-1, "ad is loading");
                    }
                }
            };
            // The first ad module gets the handler and is told to play; a failure is only printed,
            // and the second module is still tried.
            try {
                Class cs = activity.getClass().getClassLoader().loadClass(PACKNAME);
                if (cs != null) {
                    Method method = cs.getMethod("setHandler", Handler.class);
                    method.invoke(null, handler);
                    Method method1 = cs.getMethod("playAd");
                    method1.invoke(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Read from the key vedioname exactly as spelled; if the caller left it out, null is
            // passed to showAd.
            String videoName = (String) hashMap.get("vedioname");
            try {
                // If both ad modules are present, both receive the same handler and both are asked
                // to show an ad, so the callback can be reached more than once.
                Class<?> clss = activity.getClass().getClassLoader().loadClass(PACKNAME_OPENMEDIATION);
                if (clss != null) {
                    Method listener = clss.getMethod("listener", Handler.class);
                    listener.invoke(null, handler);
                    Method showAd = clss.getMethod("showAd", String.class);
                    showAd.invoke(null, videoName);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Storage permission is requested before any network call; denial fails with code -2
            // and nothing is sent.
            PermissionsUtil.requestPermission(Utils.getContext(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    // The reply string is passed to the social helper unparsed, together with the
                    // caller's map and overtime.
                    Http.requestNet("channelapi/v1/share/getdata", json, true, new ReqCallback() {
                        @Override
                        public void sucess(String info) {
                            // Social helper messages: what 0 succeeds with obj as the result
                            // string, 1 fails with arg1 as the code and obj as the message, and 2
                            // carries a JSON object string in obj that is parsed into a map and
                            // passed to report. Example: obj {"func":"x","result":"ok"} becomes a
                            // map that report extends with channelid and fromChannel before
                            // posting.
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(@NonNull Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 0) {
                                        channelCallback.sucess((String) msg.obj);
                                    } else if (msg.what == 1) {
                                        channelCallback.fail(msg.arg1, (String) msg.obj);
                                    } else if (msg.what == 2) {
                                        String result = (String) msg.obj;
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<HashMap<String, Object>>() {
                                        }.getType();
                                        HashMap<String, Object> hmp = gson.fromJson(result, type);
                                        report(hmp, channelCallback);
                                    }
                                }
                            };
                            // Unlike the ad path, a reflection failure here reaches the caller as
                            // -1 with the exception message.
                            try {
                                Class cs = activity.getClass().getClassLoader().loadClass(WXPACKNAME);
                                if (cs != null) {
                                    Method method = cs.getMethod("getdata", Activity.class, HashMap.class, String.class, int.class, Handler.class);
                                    method.invoke(null, activity, hashMap, info, overtime, handler);
                                }
                            } catch (Exception e) {
                                channelCallback.fail(-1, e.getMessage());
                            }
                        }

                        @Override
                        public void fail(int code, String info) {
                            channelCallback.fail(code, info);
                        }
                    });
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    channelCallback.fail(-2, "请先申请读写权限");
                }
            }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, null);
        }
    }

    /**
     * Asks the server what kind of action the share data describes and dispatches on
     * Share.getType. ad plays a video ad through the ad modules, share hands the reply to the
     * social helper, and any other type returns the reply to the caller unchanged. A missing func
     * fails with -1 before permission is even asked.
     */
    public static void getdata(Activity activity, HashMap<String, Object> hashMap, int overtime, ChannelCallback channelCallback) {
        hashMap.put("channelid", Config.channelid);
        hashMap.put("fromChannel", Config.fromChannel);
        String json = new JSONObject(hashMap).toString();
        if (!hashMap.containsKey("func")) {
            channelCallback.fail(-1, "func param error");
            return;
        }
        PermissionsUtil.requestPermission(Utils.getContext(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                //判断是那种类型的分享
                Http.requestNet("channelapi/v1/share/getdata", json, true, new ReqCallback() {
                    @Override
                    public void sucess(String info) {
                        // The reply is parsed only to read its type; the ad branch uses nothing
                        // else from it, while the share branch forwards the raw string.
                        Share share = new Gson().fromJson(info, Share.class);
                        if (share.getType().equals("ad")) {
                            // Same codes as the ad path of getdata_temp: 1 reports result ok, 2
                            // reports closead, and 3 fails with ad is loading.
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 1) {
                                        HashMap<String, Object> args = new HashMap<>();
                                        args.put("func", hashMap.get("func"));
                                        args.put("type", "ad");
                                        args.put("transmitargs", hashMap.get("transmitargs"));
                                        args.put("fromChannel", Config.fromChannel);
                                        args.put("result", "ok");
                                        report(args, channelCallback);
                                    } else if (msg.what == 2) {
                                        HashMap<String, Object> args = new HashMap<>();
                                        args.put("func", hashMap.get("func"));
                                        args.put("type", "ad");
                                        args.put("transmitargs", hashMap.get("transmitargs"));
                                        args.put("fromChannel", Config.fromChannel);
                                        args.put("result", "closead");
                                        report(args, channelCallback);
                                    } else if (msg.what == 3) {
                                        channelCallback.fail(-1, "ad is loading");
                                    }
                                }
                            };
                            // A missing first ad module is only printed; the second module is
                            // still tried with the same handler.
                            try {
                                Class cs = activity.getClass().getClassLoader().loadClass(PACKNAME);
                                if (cs != null) {
                                    Method method = cs.getMethod("setHandler", Handler.class);
                                    method.invoke(null, handler);
                                    Method method1 = cs.getMethod("playAd");
                                    method1.invoke(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The key is read as spelled, vedioname; absent means showAd receives
                            // null.
                            String videoName = (String) hashMap.get("vedioname");
                            try {
                                Class<?> clss = activity.getClass().getClassLoader().loadClass(PACKNAME_OPENMEDIATION);
                                if (clss != null) {
                                    Method listener = clss.getMethod("listener", Handler.class);
                                    listener.invoke(null, handler);
                                    Method showAd = clss.getMethod("showAd", String.class);
                                    showAd.invoke(null, videoName);
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }


                        } else if (share.getType().equals("share")) {
                            // Same message codes as the share handler in getdata_temp: 0 success,
                            // 1 failure with arg1 as the code, and 2 a JSON string passed to
                            // report.
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(@NonNull Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 0) {
                                        channelCallback.sucess((String) msg.obj);
                                    } else if (msg.what == 1) {
                                        channelCallback.fail(msg.arg1, (String) msg.obj);
                                    } else if (msg.what == 2) {
                                        String result = (String) msg.obj;
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<HashMap<String, Object>>() {
                                        }.getType();
                                        HashMap<String, Object> hmp = gson.fromJson(result, type);
                                        report(hmp, channelCallback);
                                    }
                                }
                            };
                            // The helper receives the caller's map, which now also holds channelid
                            // and fromChannel, and the server reply as a string.
                            try {
                                Class cs = activity.getClass().getClassLoader().loadClass(WXPACKNAME);
                                if (cs != null) {
                                    Method method = cs.getMethod("getdata", Activity.class, HashMap.class, String.class, int.class, Handler.class);
                                    method.invoke(null, activity, hashMap, info, overtime, handler);
                                }
                            } catch (Exception e) {
                                channelCallback.fail(-1, e.getMessage());
                            }
                        } else {
                            // Any other type value passes the server reply straight back as the
                            // result.
                            channelCallback.sucess(info);
                        }
                    }

                    @Override
                    public void fail(int code, String info) {
                        channelCallback.fail(code, info);
                    }
                });
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                channelCallback.fail(-2, "请先申请读写权限");
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, null);
    }


    /**
     * Unlike most calls, this uses a GET request and adds no ids, so the map must already hold
     * whatever the endpoint needs.
     */
    public static void addr(HashMap<String, Object> hashMap, ChannelCallback channelCallback) {
        String json = new JSONObject(hashMap).toString();
        Http.requestNetGet("channelapi/v1/user/addr", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Used by the ad and share handlers as well as directly. It writes channelid and fromChannel
     * into the given map, overwriting any values already there, and the reply goes to the callback
     * passed in.
     */
    public static void report(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/share/report", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }


    /**
     * Attaches app, channel, device code and the current openid; before any login, that openid is
     * the empty string restored by init.
     */
    public static void spider(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("openid", Config.WL_OPENID);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/log/spider", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    public static void inAppReview(Activity activity) {
    }

    /**
     * Returns the first ad module's isPlay result. It returns false when the module is missing,
     * the call throws, or activity is null, since every exception is caught. The cast needs the
     * method to return a boolean.
     */
    public static boolean isPlay(Activity activity) {
        try {
            Class csd = activity.getClass().getClassLoader().loadClass(PACKNAME);
            Method method = csd.getMethod("isPlay");
            return (boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts to the same share/getdata endpoint as getdata, but with no func check, no permission
     * request and no dispatch on the reply.
     */
    public static void buryinPoint(Activity activity, HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/share/getdata", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    public static void exit(Activity activity) {

    }

    //广告生命周期开始

    public static void onResume(Activity activity) {
        // Resume goes to both ad modules, the first with no argument and the second with the
        // Activity; each absent module is skipped on its own.
        try {
            Class csd = activity.getClass().getClassLoader().loadClass(PACKNAME);
            if (csd != null) {
                Method method = csd.getMethod("onResume");
                method.invoke(null);
            }
        } catch (Exception e) {
        }
        try {
            Class cs1 = activity.getClass().getClassLoader().loadClass(PACKNAME_OPENMEDIATION);
            if (cs1 != null) {
                Method method = cs1.getMethod("onResume", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
        }
    }


    public static void onLauchResume(Activity activity) {

    }

    public static void onStart(Activity activity) {

    }

    public static void onLauchPause(Activity activity) {

    }

    public static void onNewIntent(Activity activity, Intent intent) {

    }


    public static void onStop(Activity activity) {

    }


    public static void onRestart(Activity activity) {

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    public static void onPause(Activity activity) {
        // Mirrors onResume: the first module's onPause takes no argument, the second's takes the
        // Activity, and failures are absorbed per module.
        try {
            Class csd = activity.getClass().getClassLoader().loadClass(PACKNAME);
            if (csd != null) {
                Method method = csd.getMethod("onPause");
                method.invoke(null);
            }
        } catch (Exception e) {
        }
        try {
            Class cs1 = activity.getClass().getClassLoader().loadClass(PACKNAME_OPENMEDIATION);
            if (cs1 != null) {
                Method method = cs1.getMethod("onPause", Activity.class);
                method.invoke(null, activity);
            }
        } catch (Exception e) {
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public static void onDestroy(Activity activity) {
        // Only the first ad module receives onDestroy.
        try {
            Class csd = activity.getClass().getClassLoader().loadClass(PACKNAME);
            if (csd != null) {
                Method method = csd.getMethod("onDestroy");
                method.invoke(null);
            }
        } catch (Exception e) {
        }
        // The receiver is unregistered and cleared so that the next OpenWx registers a fresh one;
        // the catch covers unregistering a receiver that is no longer registered.
        try {
            if (wxBroadcastReceiver != null) {
                Utils.getContext().unregisterReceiver(wxBroadcastReceiver);
                wxBroadcastReceiver = null;
            }
        } catch (Exception e) {
        }
    }


    //广告生命周期结束

    public static JSONObject combineJson(JSONObject oldjson, JSONObject newjson) throws JSONException {
        // Copies every key of newjson into oldjson and returns oldjson itself, so the first
        // argument is changed in place. On shared keys the new value wins, and every value is
        // stored as a string through optString: {"a":1} merged with {"a":2,"b":true} gives
        // {"a":"2","b":"true"}.
        Iterator<String> iterator = newjson.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            oldjson.put(key, newjson.optString(key));
        }
        return oldjson;
    }

    /**
     * Null or empty ids are ignored. The id is kept in Config and in the wx preferences so OpenWx
     * can reload it later. logout clears those preferences, which removes the stored copy but
     * leaves Config.WX_APPID in memory.
     */
    public static void initWechatID(Context context, String wxAPPID) {
        if (wxAPPID == null || wxAPPID.length() == 0) {
            return;
        }
        Config.WX_APPID = wxAPPID;
        SPUtils.getInstance("wx").put("WX_APPID", wxAPPID);
        try {
            // Uses the given context's class loader; a missing helper or a failed call is ignored
            // without telling anyone.
            Class cs = context.getClass().getClassLoader().loadClass(WXPACKNAME);
            if (cs != null) {
                Method method = cs.getMethod("initWechatID", Context.class, String.class);
                method.invoke(null, context, wxAPPID);
            }
        } catch (Exception e) {
        }
    }

    public static void autoConsumeTag(Activity activity, String productId, ChannelCallback channelCallback) {
    }

    /**
     * Asks for storage permission, then has the social helper share shareurl with title and
     * viewID. Replies use the same message codes as getdata's share branch, and code 2 is passed
     * on to report.
     */
    public static void share(Activity activity, String shareurl, String title, int viewID, ChannelCallback channelCallback) {


        PermissionsUtil.requestPermission(Utils.getContext(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            channelCallback.sucess((String) msg.obj);
                        } else if (msg.what == 1) {
                            channelCallback.fail(msg.arg1, (String) msg.obj);
                        } else if (msg.what == 2) {
                            String result = (String) msg.obj;
                            Gson gson = new Gson();
                            Type type = new TypeToken<HashMap<String, Object>>() {
                            }.getType();
                            HashMap<String, Object> hmp = gson.fromJson(result, type);
                            report(hmp, channelCallback);
                        }
                    }
                };
                try {
                    Class cs = activity.getClass().getClassLoader().loadClass(WXPACKNAME);
                    if (cs != null) {
                        Method method = cs.getMethod("share", Activity.class, String.class, String.class, int.class, Handler.class);
                        method.invoke(null, activity, shareurl, title, viewID, handler);

                    }
                } catch (Exception e) {
                    channelCallback.fail(-1, e.getMessage());
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                channelCallback.fail(-2, "请先申请读写权限");
            }
        }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, null);

    }

    public static void getSystemShare(Activity activity, HashMap<String, Object> hashMap, ChannelCallback channelCallback) {
        // Unlike share, no permission is requested and only codes 0 and 1 are handled, so nothing
        // here is passed to report.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    channelCallback.sucess((String) msg.obj);
                } else if (msg.what == 1) {
                    channelCallback.fail(msg.arg1, (String) msg.obj);
                }
            }
        };
        try {
            Class cs = activity.getClass().getClassLoader().loadClass(WXPACKNAME);
            if (cs != null) {
                Method method = cs.getMethod("getSystemShare", Activity.class, HashMap.class, Handler.class);
                method.invoke(null, activity, hashMap, handler);

            }
        } catch (Exception e) {
            channelCallback.fail(-1, e.getMessage());
        }
    }

    /**
     * This method reports only failures to open. The login code arrives later through the
     * com.callback.wx broadcast, which WXBroadcastReceiver turns into a loginbywechat call using
     * the most recent callback.
     */
    public static void OpenWx(Context context, ChannelCallback channelCallback) {
        // The receiver is registered once and stays registered until onDestroy. Later calls only
        // replace its callback, so only the latest caller hears about the login.
        if (wxBroadcastReceiver == null) {
            wxBroadcastReceiver = new WXBroadcastReceiver(channelCallback);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.callback.wx");
            // From API 33 a receiver flag is required; RECEIVER_NOT_EXPORTED restricts delivery to
            // broadcasts sent from inside this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Utils.getContext().registerReceiver(wxBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                Utils.getContext().registerReceiver(wxBroadcastReceiver, intentFilter);
            }
        }
        wxBroadcastReceiver._channelCallback = channelCallback;
        // Falls back to the id that initWechatID saved when Config holds none, for example after a
        // restart.
        if (Config.WX_APPID.length() == 0) {
            Config.WX_APPID = SPUtils.getInstance("wx").getString("WX_APPID", "");
        }
        try {
            Class cs = context.getClass().getClassLoader().loadClass(WXPACKNAME);
            if (cs != null) {
                Method method = cs.getMethod("OpenWx", Context.class);
                method.invoke(null, context);
            }
        } catch (Exception e) {
            channelCallback.fail(-1, e.getMessage());
        }
    }

    /**
     * The order map is serialized inside the runnable on the UI thread, so the body reflects the
     * map as it is when the runnable runs. No ids are added here; the caller's map must hold the
     * whole order.
     */
    public static void pay(Activity activity, HashMap<String, Object> hashMap, Callback callback) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String orderJson = new JSONObject(hashMap).toString();
                H5Api.unAgent(activity, orderJson, callback);
            }
        });
    }

    /**
     * password is required. It is read without a check and replaced by its upper-cased Md5Util
     * digest, so a missing key throws NullPointerException before any request. The caller's map is
     * changed in place, so it no longer holds the plain password afterwards.
     */
    public static void register(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/register", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    public static void sendCaptcha(HashMap<String, Object> hashMap, ChannelCallback channelCallback) {
        if (hashMap != null) {
            String json = new JSONObject(hashMap).toString();
            // An email key, whatever its value, selects the email endpoint; otherwise the phone
            // endpoint is used, with ?format=json in its path.
            String api = hashMap.containsKey("email") ? "channelapi/v1/user/email/sendcaptcha" : "channelapi/v1/user/sendcaptcha?format=json";
            Http.requestNet(api, json, false, new ReqCallback() {
                @Override
                public void sucess(String info) {
                    channelCallback.sucess(info);
                }

                @Override
                public void fail(int code, String info) {
                    channelCallback.fail(code, info);
                }
            });
        } else {
            // A null map fails at once with -1 and sends nothing.
            channelCallback.fail(-1, "参数有误");
        }
    }

    /**
     * Captcha login. It sends type captcha and, on success, stores the session with login type 14
     * in Config and the wx preferences, then runs startPay before the callback. Unlike
     * loginByName, the password is not hashed here.
     */
    public static void login(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("type", "captcha");
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/login", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                // The reply is parsed as User only for openid and token; the full reply string is
                // kept as login_info and is also what the caller receives.
                User user = new Gson().fromJson(info, User.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 14;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 14);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                Config.login_info = info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", info);
                // startPay uses mactivity, so it does nothing unless onCreate or initAD ran
                // earlier.
                startPay(mactivity);
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Name-and-password login with account_type 1 that stores login type 1. The password is hashed
     * only if present. The callback fires before activereport, and this path does not run
     * startPay.
     */
    public static void loginByName(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("account_type", 1);
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("type", "name");
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        if (map.containsKey("password")) {
            map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        }
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/login", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                User user = new Gson().fromJson(info, User.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 1;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 1);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                Config.login_info = info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", info);
                channelCallback.sucess(info);
                activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String info2) {
                    }

                    @Override
                    public void fail(int code, String info) {

                    }
                });
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }


    /**
     * Login with account_type 0 and type unname. It parses the reply as UkUser, stores login type
     * 3, and calls the callback before startPay and activereport.
     */
    public static void loginByUnName(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("account_type", 0);
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("type", "unname");
        map.put("sourceChannel", Config.sourceChannel);
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/login", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                UkUser user = new Gson().fromJson(info, UkUser.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 3;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 3);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                Config.login_info = info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", info);
                channelCallback.sucess(info);
                startPay(mactivity);
                activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String info2) {
                    }

                    @Override
                    public void fail(int code, String info) {

                    }
                });
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Exchanges a code, which WXBroadcastReceiver puts in the map, for a session with login type
     * 2. account_type defaults to 3 only when absent, so callers can override it. The device code
     * goes under the lower-case key devicecode, and wechatid carries Config.WX_APPID, which is
     * empty if neither initWechatID nor OpenWx has set it.
     */
    public static void loginbywechat(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("type", "wechat");
        map.put("version", "nomal");
        if (!map.containsKey("account_type")) {
            map.put("account_type", 3);
        }
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("devicecode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("wechatid", Config.WX_APPID);
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/login", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                WxUser user = new Gson().fromJson(info, WxUser.class);
                Config.WL_OPENID = user.getOpenid();
                Config.WL_TOKEN = user.getToken();
                Config.type_login = 2;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 2);
                SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                Config.login_info = info;
                SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", info);
                channelCallback.sucess(info);
                startPay(mactivity);
                activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String info2) {
                    }

                    @Override
                    public void fail(int code, String info) {

                    }
                });
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Login for external channels. The map's type string selects the stored login type, and an ext
     * object supplied by the caller is merged with device info.
     */
    public static void loginbythirdpart(HashMap<String, Object> map, ChannelCallback channelCallback) {

        if (!map.containsKey("account_type")) {
            map.put("account_type", 3);
        }
        map.put("platformid", 1);
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        // An ext that is not a JSONObject throws ClassCastException here. The exception is caught
        // and ext stays null, so plain device info replaces it.
        JSONObject ext = null;
        try {
            ext = (JSONObject) map.get("ext");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ext == null) {
            map.put("ext", getMobileInfo(Config.sourceChannel));
        } else {
            // combineJson writes the device info keys over the caller's ext, so device values win
            // on shared keys, and the caller's JSONObject itself is modified.
            try {
                ext = combineJson(ext, getMobileInfo(Config.sourceChannel));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("ext", ext);
        }
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/login", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                // Unboxing requires account_type to be an Integer, as the default 3 is. A value of
                // -1 skips all session storage and only returns the reply.
                int account_type = (int) map.get("account_type");
                if (account_type != -1) {
                    Type type = new TypeToken<ThirdResult<ThirdResultExt>>() {
                    }.getType();
                    ThirdResult<ThirdResultExt> user = new Gson().fromJson(info, type);
                    // fbfilter, with any value, also leaves the stored session untouched while
                    // still returning the reply.
                    if (map.containsKey("fbfilter")) {

                    } else {
                        Config.WL_OPENID = user.getOpenid();
                        Config.WL_TOKEN = user.getToken();
                        SPUtils.getInstance("wx").put("WL_OPENID", user.getOpenid());
                        SPUtils.getInstance("wx").put("WL_TOKEN", user.getToken());
                        // With no type key, the previous login type stays in Config and
                        // preferences, while openid and token are still replaced. An unrecognized
                        // type resets it to 0: type ysdk stores 5, and type abc stores 0.
                        if (map.containsKey("type")) {
                            // A non-String type value throws ClassCastException inside this
                            // callback, and a null one throws NullPointerException at the switch.
                            String type1 = (String) map.get("type");
                            switch (type1) {
                                case "mi":
                                    Config.type_login = 7;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 7);
                                    break;
                                case "vivo":
                                    Config.type_login = 4;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 4);
                                    break;
                                case "huawei":
                                    Config.type_login = 8;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 8);
                                    break;
                                case "oppo":
                                    Config.type_login = 6;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 6);
                                    break;
                                case "ysdk":
                                    Config.type_login = 5;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 5);
                                    break;
                                case "360":
                                    Config.type_login = 9;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 9);
                                    // Only this case reads the reply's ext, copying its thirdid
                                    // into Config, so it expects the reply to contain an ext
                                    // object.
                                    ThirdResultExt ext = user.getExt();
                                    Config.thirdid = ext.getThirdid();
                                    break;
                                case "googleplay":
                                    Config.type_login = 11;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 11);
                                    startPay(mactivity);
                                    break;
                                case "baidu":
                                    Config.type_login = 10;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 10);
                                    break;
                                case "line":
                                    Config.type_login = 13;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 13);
                                    startPay(mactivity);
                                    break;
                                case "facebook":
                                    Config.type_login = 12;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 12);
                                    startPay(mactivity);
                                    break;
                                default:
                                    Config.type_login = 0;
                                    SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 0);
                                    break;
                            }
                        }
                        Config.login_info = info;
                        SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", info);
                        activereport(new ChannelCallback() {
                            @Override
                            public void sucess(String info2) {

                            }

                            @Override
                            public void fail(int code, String info) {

                            }
                        });
                    }

                }
                // Runs for every successful reply, including the -1 and fbfilter cases that skip
                // storage.
                if (channelCallback != null) {
                    channelCallback.sucess(info);
                }
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Calls the billing helper's static init(Activity). The outer catch also absorbs a null
     * activity, because getClass on null throws inside the try, so startPay does nothing until
     * mactivity is set.
     */
    public static void startPay(Activity activity) {
        try {
            Class<?> itemObject = activity.getClass().getClassLoader().loadClass(GOOGLEPLAYINAPPPAYPACKAGECLASS);
            if (itemObject != null) {
                try {
                    Method method = itemObject.getMethod("init", Activity.class);
                    method.invoke(null, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets each session field in Config and in preferences, then clears the whole wx store,
     * which also drops WX_APPID and any pending uriqurety link, and clears the google_channel
     * store. Config.WX_APPID and the ids set by init stay in memory.
     */
    public static void logout() {
        Config.WL_OPENID = "";
        SPUtils.getInstance("wx").put("WL_OPENID", "");
        Config.WL_TOKEN = "";
        SPUtils.getInstance("wx").put("WL_TOKEN", "");
        Config.UID = "";
        SPUtils.getInstance("wx").put("WL_UID", "");
        Config.type_login = 0;
        SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_TYPE", 0);
        Config.login_info = "";
        SPUtils.getInstance("wx").put("WL_PARAM_LOGIN_INFO", "");
        SPUtils.getInstance("wx").clear();
        SPUtils.getInstance("google_channel").clear();
    }

    /**
     * Each switch to the foreground reported by O_EYE triggers activereport, whose result is only
     * logged; switches to the background do nothing.
     */
    public static void appListener(Context context) {
        O_EYE.getInstance(context).init(new O_EYEListener() {
            @Override
            public void switchToForeground() {
                activereport(new ChannelCallback() {
                    @Override
                    public void sucess(String info) {
                        Log.i("activereport", info);
                    }

                    @Override
                    public void fail(int code, String info) {
                        Log.i("activereport fail", info);
                    }
                });
            }

            @Override
            public void switchToBackground() {

            }
        });
    }

    /**
     * Undoes appListener through the same O_EYE instance for this context.
     */
    public static void appUnListener(Context context) {
        O_EYE.getInstance(context).unregister();
    }


    /**
     * Hashes password only if present, attaches device info and ids, and returns the server reply
     * unchanged.
     */
    public static void guessactive(HashMap<String, Object> map, ChannelCallback channelCallback) {
        if (map.containsKey("password")) {
            map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        }
        map.put("ext", getMobileInfo(Config.sourceChannel));
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/guessactive", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Unlike guessactive and bindemail, password is required here; a missing key throws
     * NullPointerException before the request.
     */
    public static void bindphone(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        map.put("ext", getMobileInfo(Config.sourceChannel));
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/bindphone", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Same fields as bindphone, but password is optional and the request goes to the bindemail
     * endpoint.
     */
    public static void bindemail(HashMap<String, Object> map, ChannelCallback channelCallback) {
        if (map.containsKey("password")) {
            map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        }
        map.put("ext", getMobileInfo(Config.sourceChannel));
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/bindemail", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Builds the ext object sent with logins and account calls: device model, the three SIM IMEI
     * strings each Base64-encoded, the source channel and, optionally, a universal link. Only
     * JSONException is caught, so calling this before init, while myClipboard is null, throws
     * NullPointerException to the caller.
     */
    public static JSONObject getMobileInfo(String sourceChannel) {
        JSONObject info = new JSONObject();
        try {
            JSONObject imeis = SimCardHelper.mobileSimInfo(Utils.getContext());
            JSONObject javaInfo = BuildHelper.mobGetBuildInfo();
            info.put("deviceName", javaInfo.optString("model", ""));
            // With Base64.DEFAULT, a non-empty value gets a trailing newline, which is sent as
            // part of i1 to i3.
            String i1 = Base64.encodeToString(imeis.optString("sim1Imei", "").getBytes(), Base64.DEFAULT);
            String i2 = Base64.encodeToString(imeis.optString("sim2Imei", "").getBytes(), Base64.DEFAULT);
            String i3 = Base64.encodeToString(imeis.optString("sim3Imei", "").getBytes(), Base64.DEFAULT);
            info.put("i1", i1);
            info.put("i2", i2);
            info.put("i3", i3);
            info.put("sourceChannel", sourceChannel);
            // Link saved earlier under uriqurety; it is used only when the clipboard offers no
            // suitable text.
            String uri = SPUtils.getInstance("wx").getString("uriqurety", "");
            String clipuri = "";
            ClipData primaryClip = myClipboard.getPrimaryClip();
            if (primaryClip != null) {
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt != null && itemAt.getText() != null) {
                    clipuri = itemAt.getText().toString();
                }
            }
            // Clipboard text that starts with type is URL-encoded into universal, and the
            // clipboard is then emptied so the same text is sent only once. Failing that, a stored
            // uriqurety that starts with type is used and removed from preferences. Example:
            // clipboard text type=a&b=c is sent as type%3Da%26b%3Dc.
            if (myClipboard.hasPrimaryClip() && clipuri.startsWith("type")) {
                info.put("universal", URLEncoder.encode(clipuri));
                ClipData mClipData = ClipData.newPlainText(null, "");
                myClipboard.setPrimaryClip(mClipData);
            } else if (uri.startsWith("type")) {
                info.put("universal", URLEncoder.encode(uri));
                SPUtils.getInstance("wx").remove("uriqurety");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Passes the map through as it is, with no ids added.
     */
    public static void getAAS(HashMap<String, Object> map, ChannelCallback channelCallback) {
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/aas", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Both oldPassword and newPassword are required, and each is replaced by its upper-cased
     * Md5Util digest; a missing one throws NullPointerException before any request.
     */
    public static void changepwd(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("oldPassword", Md5Util.StringInMd5(map.get("oldPassword").toString()).toUpperCase());
        map.put("newPassword", Md5Util.StringInMd5(map.get("newPassword").toString()).toUpperCase());
        map.put("ext", getMobileInfo(Config.sourceChannel));
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/changepwd", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Posts to the same changepwd endpoint as changepwd, but with a single required password field
     * instead of the old and new pair.
     */
    public static void setpwd(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        map.put("ext", getMobileInfo(Config.sourceChannel));
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/changepwd", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Forwards the caller's map as it is, with no ids or device info added.
     */
    public static void addFriends(HashMap<String, Object> map, ChannelCallback channelCallback) {
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/friends/add", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Like addFriends, the map is sent unchanged, here to the remove endpoint.
     */
    public static void removeFriends(HashMap<String, Object> map, ChannelCallback channelCallback) {

        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/friends/remove", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Adds device info as ext but no app or channel ids.
     */
    public static void certification(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/certification", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * password is required and hashed. Ids and device code are added, and, as with login and
     * register, false is passed to requestNet.
     */
    public static void resetpwd(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("password", Md5Util.StringInMd5(map.get("password").toString()).toUpperCase());
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        map.put("deviceCode", PhoneIdHelper.getUniqueID(Utils.getContext()));
        map.put("ext", getMobileInfo(Config.sourceChannel));
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/user/resetpwd", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Sends the map unchanged to share/limit and relays the reply.
     */
    public static void limit(HashMap<String, Object> map, ChannelCallback channelCallback) {
        Http.requestNet("channelapi/v1/share/limit", new JSONObject(map).toString(), true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Adds app and channel ids but no device info, then relays the reply.
     */
    public static void check(HashMap<String, Object> map, ChannelCallback channelCallback) {
        map.put("appid", Config.appid);
        map.put("channelid", Config.channelid);
        map.put("fromChannel", Config.fromChannel);
        map.put("sourceChannel", Config.sourceChannel);
        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/common/check", json, false, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    @Deprecated
    public static void queryPay(String productId, ChannelCallback channelCallback) {
    }

    /**
     * Takes a ready JSON string rather than a map, so nothing is added to the body.
     */
    public static void logup(String json, ChannelCallback channelCallback) {
        Http.requestNet("channelapi/v1/log/up", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Loads the class with Class.forName, which uses this class's loader rather than the activity
     * loader used elsewhere. The constructor is matched on the exact runtime classes of the
     * arguments: for inits {5, "a"} it needs a constructor (Integer, String), and one declared
     * with int or Object is not found, so NoSuchMethodException is thrown. A null array uses the
     * no-argument constructor, while a null element throws NullPointerException.
     */
    public static Object Creatobject(String clsname, Object[] inits) throws Exception {
        Class<?> cls = Class.forName(clsname);
        Object retobj = null;
        if (inits != null) {
            Class[] types = new Class[inits.length];
            for (int i = 0, len = inits.length; i < len; i++)
                types[i] = inits[i].getClass();
            retobj = cls.getConstructor(types).newInstance(inits);
        } else {
            retobj = cls.newInstance();
        }
        return retobj;
    }

    public static void onThridLogin(Activity activity, HashMap<String, Object> map, ChannelCallback channelCallback) {
    }

    public static void payAfterLogin(Activity activity, String jsonStr, ChannelCallback channelCallback) {
    }

    public static void activereport(ChannelCallback channelCallback) {
    }

    public static void hwjos(HashMap<String, Object> map, ChannelCallback channelCallback) {

        String json = new JSONObject(map).toString();
        // The app id is placed in the path: with appid 100, the request goes to
        // channelapi/v1/pay/callback/100/hwjos.
        Http.requestNet("channelapi/v1/pay/callback/" + Config.appid + "/hwjos", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Sends the map unchanged to the googleplay client payment endpoint and relays the reply.
     */
    public static void googlepay(HashMap<String, Object> map, ChannelCallback channelCallback) {

        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/pay/clientback/googleplay", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Same as googlepay but posts to the googleplaygp endpoint.
     */
    public static void googlepaygp(HashMap<String, Object> map, ChannelCallback channelCallback) {

        String json = new JSONObject(map).toString();
        Http.requestNet("channelapi/v1/pay/clientback/googleplaygp", json, true, new ReqCallback() {
            @Override
            public void sucess(String info) {
                channelCallback.sucess(info);
            }

            @Override
            public void fail(int code, String info) {
                channelCallback.fail(code, info);
            }
        });
    }

    /**
     * Returns PackageHelper's package info JSON for the given activity.
     */
    public static JSONObject getPackageHelper(Activity mContext) {
        return PackageHelper.getPackageInfo(mContext);
    }


    /**
     * Turns the com.callback.wx broadcast into a loginbywechat call; each OpenWx call replaces its
     * callback.
     */
    static class WXBroadcastReceiver extends BroadcastReceiver {

        ChannelCallback _channelCallback;

        public WXBroadcastReceiver(ChannelCallback channelback) {
            super();
            _channelCallback = channelback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras is used directly, so the broadcast must carry extras. A missing code
            // becomes the empty string and is still sent to loginbywechat, while a null callback
            // drops the broadcast without logging in.
            if (intent != null && intent.getAction().equals("com.callback.wx")) {
                Bundle extras = intent.getExtras();
                String code = extras.getString("code", "");
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", code);
                if (_channelCallback != null) {
                    loginbywechat(map, _channelCallback);
                }
            }
        }

    }
}
