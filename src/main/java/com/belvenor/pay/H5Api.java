/*
 * Starts an H5 payment. unAgent stores the caller's callback and activity in static fields,
 * remembers the request's "type" and posts the raw param JSON to the order endpoint through
 * Http.requestNet. The network callbacks forward each outcome to the static handler as an
 * HTTPSUCCESS or HTTPFAIL message, so Callback methods are invoked from handleMessage. On success
 * the handler parses the body into an Order and uses the stored type to choose a WeChat H5 dialog,
 * ZfbActivity with the pay URL, or thirdPay with the raw body. Because cback, context, acontext
 * and type are shared statics, a second unAgent call made before the first response arrives
 * replaces them for both responses.
 */
package com.belvenor.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvenor.entity.Order;
import com.belvenor.entity.OrderExt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class H5Api {
    /**
     * These are the Message.what values; HTTPFAIL messages carry the error code in arg1 and the
     * error text in obj.
     */
    public static final int HTTPSUCCESS = 1;
    public static final int HTTPFAIL = 2;

    /**
     * Set on every unAgent call and used by handleMessage without a null check, so unAgent must
     * run before any message reaches the handler.
     */
    public static Callback cback;
    private static Context context;
    private static Activity acontext;
    public static final String urlPath = "https://pay.example/partner/order";
    /**
     * Starts empty and is overwritten only when a request's JSON has "type". A request without it
     * keeps the previous request's value.
     */
    private static String type = "";
    /**
     * handleMessage compares the stored type against these codes; any value that matches neither
     * H5 code is sent to thirdPay.
     */
    private static final String wxcode = "wechath5";
    private static final String alicode = "alipayh5";
    private static final String vivocode = "vivo";

    public static void unAgent(Activity a, String param, Callback callback) {
        try {
            cback = callback;
            context = a;
            acontext = a;
            // With a null or empty param, the method returns after storing the callback: no
            // request is sent and no Callback method is invoked.
            if (TextUtils.isEmpty(param)) {
                return;
            }
            // A malformed param throws here, and the outer catch reports it as fail(-1, ...).
            JSONObject ob = new JSONObject(param);
            if (ob.has("type")) {
                type = ob.getString("type");
            }
            // The original param string is sent unchanged. Both network callbacks only post
            // messages, so every Callback method is reached through the handler.
            Http.requestNet("channelapi/v1/pay/order", param, true, new ReqCallback() {
                @Override
                public void sucess(String result) {
                    try {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = HTTPSUCCESS;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errCode, String err) {
                    try {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = HTTPFAIL;
                            msg.arg1 = errCode;
                            msg.obj = err;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from parsing param or from starting the request ends up here and is
            // reported with code -1.
            cback.fail(-1, "调起支付失败:json解析异常");
        }
    }

    /**
     * 接口回调主線程
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HTTPSUCCESS:
                        try {
                            String result = (String) msg.obj;
                            JSONObject ob = new JSONObject(result);
                            // The TypeToken keeps the generic Order<OrderExt> type, so Gson builds
                            // the nested OrderExt instead of a raw map.
                            Type type = new TypeToken<Order<OrderExt>>() {
                            }.getType();
                            // Parsing into a JSONObject first means a body that is not JSON fails
                            // before Gson runs; ob.toString() re-serializes the same content.
                            Order o = new Gson().fromJson(ob.toString(), type);
                            // H5Api.type must be qualified because the local variable named type
                            // above shadows the static field.
                            if (wxcode.equals(H5Api.type)) {
                                // If getPayUrl or getReferer returns null, length() throws and the
                                // catch below reports fail(-1, message); empty values take the
                                // explicit fail branch.
                                if (o.getPayUrl().length() > 0 && o.getReferer().length() > 0) {
                                    // In both H5 branches, callBackResult receives the raw
                                    // response before the payment page opens.
                                    cback.callBackResult(result);
                                    WXPayH5(o.getPayUrl(), o.getReferer());
                                } else {
                                    cback.fail(-1, "调起支付失败:无referer或者pay_url");
                                }
                            } else if (alicode.equals(H5Api.type)) {
                                if (o.getPayUrl().length() > 0) {
                                    cback.callBackResult(result);
                                    ZFBPayH5(o.getPayUrl());
                                } else {
                                    cback.fail(-1,"调起支付失败:无pay_url");
                                }
                            } else {
                                // Any other type, including the initial empty one, sends the raw
                                // response body to thirdPay.
                                cback.thirdPay(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            cback.fail(-1, e.getMessage());
                        }
                        break;
                    case HTTPFAIL:
                        String err = (String) msg.obj;
                        try {
                            int errCode = msg.arg1;
                            // The error code from Http's fail callback is passed through
                            // unchanged.
                            cback.fail(errCode, err);
                        } catch (Exception e2) {
                            cback.fail(-1, err);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This catch covers failures outside the per-case handling and reports them with
                // code -1.
                cback.fail(-1, e.getMessage());
            }
        }
    };

    private static void WXPayH5(String url, String referer) {
        // Http shows the WeChat page in a dialog, using acontext as the host Activity and passing
        // the referer along.
        Http.dialogweixin(url, referer, acontext);
    }

    private static void ZFBPayH5(String url) {
        try {
            // ZfbActivity reads the pay URL from the "url" extra. A failure to start it is only
            // logged, so the caller has received callBackResult and never gets a fail.
            Intent intent=new Intent(context,ZfbActivity.class);
            intent.putExtra("url",url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void aliPayH5(String url) {
        Http.alidialog(url, context);
    }
}
