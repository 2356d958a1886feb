/*
 * Routes an app's login, share, review and billing calls to optional channel classes that it loads
 * by name at run time, so a build can leave any channel out. Each public method finds its channel
 * class with getClass, looks up a static method of the same name by reflection and invokes it with
 * the caller's arguments. Sharing and data fetching check the Facebook login state first and, when
 * the user is not logged in, run onThridLogin and continue from its success callback. The static
 * callback and shareflag fields are overwritten by each login or share call, so the latest call's
 * callback is the one kept.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.DialogUtils;
import com.belvenor.wx.Config;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class Channel extends BaseChannel {
    /**
     * Callback of the most recent login or share call; onThridLogin passes this field, not its
     * parameter, to the channel class.
     */
    private static ChannelCallback callback;
    private static boolean shareflag = false;
    private static String GOOGLEPLAYCHANNELPACKAGECLASS = "com.belvenor.sdk.GooglePlayChannel";
    private static String FACEBOOKCHANNELPACKAGECLASS = "com.belvenor.sdk.FaceBookChannel";
    private static String LINECHANNELPACKAGECLASS = "com.belvenor.sdk.LineChannel";
    /**
     * A result with this request code is always sent to the Google Play channel class, whatever
     * its result code.
     */
    public final static int GOOGLEREQUESTCODE = 99;
    /**
     * A result with this request code is sent to the Line channel class only when the result is
     * RESULT_OK.
     */
    private final static int LINEREQUEST_CODE = 1000;
    private static String GOOGLEPLAYINAPPPAYPACKAGECLASS = "com.sdk.advchannelsdk.BillingClientManager2";
    // 初始化数据
    public static void onCreate(Activity context) {
        // Must run before the other methods so the base class is set up for this activity.
        BaseChannel.onCreate(context);
    }

    /**
     * Chooses the channel from params "type": "googleplay", "facebook" or "line". Any other type
     * value matches no branch, so no channel is called and the callback is never told.
     */
    public static void onThridLogin(final Activity activity,  final HashMap<String, Object> params, final ChannelCallback mchannelCallback) {
        // A login counts as a non-share call, so the flag is reset here even when share or getdata
        // started the login.
        shareflag = false;
        // When share or getdata calls this, the stored callback becomes their anonymous wrapper,
        // not the caller's callback.
        callback = mchannelCallback;
        if (params.containsKey("type")) {
            if (params.get("type").equals("googleplay")) {
                Class cls = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
                if (cls != null) {
                    try {
                        // getMethod finds only public methods, and invoke with a null target works
                        // only on static ones, so the channel class must declare onThridLogin as
                        // public static with exactly these three parameter types.
                        Method onThridLogin = cls.getMethod("onThridLogin", Activity.class, HashMap.class, ChannelCallback.class);
                        onThridLogin.invoke(null, activity, params, callback);
                    } catch (Exception e) {
                        // A missing method or a failure inside the channel is printed and
                        // swallowed, and the callback is not invoked.
                        e.printStackTrace();
                    }
                }
            } else if (params.get("type").equals("facebook")) {
                Class cls = getClass(activity, FACEBOOKCHANNELPACKAGECLASS);
                if (cls != null) {
                    try {
                        Method onThridLogin = cls.getMethod("onThridLogin", Activity.class, HashMap.class, ChannelCallback.class);
                        onThridLogin.invoke(null, activity, params, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (params.get("type").equals("line")) {
                Class cls = getClass(activity, LINECHANNELPACKAGECLASS);
                if (cls != null) {
                    try {
                        Method onThridLogin = cls.getMethod("onThridLogin", Activity.class, HashMap.class, ChannelCallback.class);
                        onThridLogin.invoke(null, activity, params, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Only a map with no "type" key gets this failure.
            callback.fail(-1, "type error");
        }
    }


    /**
     * Must be forwarded from the host activity's onActivityResult so the channel SDKs receive
     * their sign-in results.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLEREQUESTCODE) {
            Class cls = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
            if (cls != null) {
                try {
                    Method onActivityResult = cls.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
                    onActivityResult.invoke(null, activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == Activity.RESULT_OK &&  requestCode == LINEREQUEST_CODE ) {
            Class cls = getClass(activity, LINECHANNELPACKAGECLASS);
            if (cls != null) {
                try {
                    Method onActivityResult = cls.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
                    onActivityResult.invoke(null, activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Every other result falls through to the Facebook class. For example, requestCode
            // 1000 with RESULT_CANCELED fails the Line test and arrives here.
            Class cls = getClass(activity, FACEBOOKCHANNELPACKAGECLASS);
            if (cls != null) {
                try {
                    Method onActivityResult = cls.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
                    onActivityResult.invoke(null, activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a Google Play purchase of one item ID. If the class is absent or the call throws, the
     * callback is never called.
     */
    public static void payAfterLogin(Activity activity, String googleitemid, ChannelCallback mchannelCallback) {
        Class cls = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (cls != null) {
            try {
                Method payAfterLogin = cls.getMethod("payAfterLogin", Activity.class, String.class, ChannelCallback.class);
                payAfterLogin.invoke(null, activity, googleitemid, mchannelCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shares jsonstr through the Facebook channel, logging the user in first when needed. The
     * third argument is not read here.
     */
    public static void share(final Activity activity, final String jsonstr, String s, final ChannelCallback mchannelCallback) {
        callback = mchannelCallback;
        shareflag = true;
        // Stays null when the Facebook channel class cannot be loaded, and then the method does
        // nothing and the callback is not called.
        final Class facebook = getClass(activity, FACEBOOKCHANNELPACKAGECLASS);
        if (facebook != null) {
            try {
                Method fbIsLogin = facebook.getMethod("fbIsLogin");
                // The cast unboxes the result, so fbIsLogin must return a boolean.
                boolean isLoggedIn = (boolean) fbIsLogin.invoke(null);
                if (!isLoggedIn) {
                    final HashMap<String, Object> loginParams = new HashMap<>();
                    loginParams.put("type", "facebook");
                    // "fbfilter" is sent to the Facebook channel's login as given and is not read
                    // in this class.
                    loginParams.put("fbfilter", 1);
                    // doShare waits for a successful login. A failed login goes straight to the
                    // caller's callback with its code and message.
                    onThridLogin(activity, loginParams,
                            new ChannelCallback() {
                                @Override
                                public void sucess(String data) {
                                    if (facebook != null) {
                                        try {
                                            Method doShare = facebook.getMethod("doShare", Activity.class, String.class, ChannelCallback.class);
                                            // The caller's own callback is passed to doShare, not
                                            // the login wrapper, so the share result goes straight
                                            // to the caller.
                                            doShare.invoke(null, activity, jsonstr, mchannelCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void fail(int errorcode, String msg) {
                                    mchannelCallback.fail(errorcode, msg);
                                }
                            });
                } else {
                    if (facebook != null) {
                        try {
                            Method doShare = facebook.getMethod("doShare", Activity.class, String.class, ChannelCallback.class);
                            doShare.invoke(null, activity, jsonstr, mchannelCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //分享默认facebook
    public static void getdata(final Activity activity, final HashMap<String, Object> hashMap, ChannelCallback mchannelCallback) {
        shareflag = true;
        callback = mchannelCallback;
        if (!hashMap.containsKey("loginType")) {
            // Config.type_login supplies the default login type when the caller gives none.
            hashMap.put("loginType", Config.type_login);
        }
        // forcetype "ad" takes priority over every loginType and hands off to the four-argument
        // getdata with 0.
        if (hashMap.containsKey("forcetype") && hashMap.get("forcetype").equals("ad")) {
            getdata(activity, hashMap, 0, mchannelCallback);
        }else if (!hashMap.containsKey("loginType")) {
            callback.fail(-1, "loginType error");
        } else {
            final Class facebook = getClass(activity, FACEBOOKCHANNELPACKAGECLASS);
            // loginType must be stored as an Integer; another type makes the cast throw. 11 logs
            // in to Facebook first if needed, 12 and 3 skip the login check, 13 lets the user
            // choose in a dialog, and other values do nothing.
            if ((int) hashMap.get("loginType") == 11) {
                if (facebook != null) {
                    try {
                        Method fbIsLogin = facebook.getMethod("fbIsLogin");
                        boolean isLoggedIn = (boolean) fbIsLogin.invoke(null);
                        if (!isLoggedIn) {
                            final HashMap<String, Object> loginParams = new HashMap<>();
                            loginParams.put("type", "facebook");
                            loginParams.put("fbfilter", 1);
                            // As in share, the channel's getdata runs only after a successful
                            // login, and it gets the same map, "loginType" included.
                            onThridLogin(activity, loginParams,
                                    new ChannelCallback() {
                                        @Override
                                        public void sucess(String data) {
                                            if (facebook != null) {
                                                try {
                                                    Method getdata = facebook.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                                                    getdata.invoke(null, activity, hashMap, mchannelCallback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void fail(int errorcode, String msg) {
                                            mchannelCallback.fail(errorcode, msg);
                                        }
                                    });
                        } else {
                            if (facebook != null) {
                                try {
                                    Method getdata = facebook.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                                    getdata.invoke(null, activity, hashMap, mchannelCallback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if ((int) hashMap.get("loginType") == 12 || (int) hashMap.get("loginType") == 3) {
                if (facebook != null) {
                    try {
                        Method getdata = facebook.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                        getdata.invoke(null, activity, hashMap, mchannelCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ((int) hashMap.get("loginType") == 13) {
                // Type 13 passes control to the dialog. No channel is called until the user taps a
                // row.
                shareDialog(activity, hashMap, mchannelCallback);
            }
        }
    }

    /**
     * Shows a bottom sheet from R.layout.overseas_share with a Facebook row and a Line row. Both
     * classes are loaded once here, and the click handlers read them later.
     */
    public static void shareDialog(final Activity activity, final HashMap<String, Object> hashMap, final ChannelCallback callback) {
        final Class facebook = getClass(activity, FACEBOOKCHANNELPACKAGECLASS);
        final Class line = getClass(activity, LINECHANNELPACKAGECLASS);

        // templateTouch inflates the layout and passes its root view and dialog to getChildView,
        // where the click handlers are bound.
        DialogUtils.getInstance().templateTouch(activity, R.layout.overseas_share, Gravity.BOTTOM, new DialogUtils.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutResId, final Dialog dialog) {
                LinearLayout mLinearFacebook = view.findViewById(R.id.facebook);
                LinearLayout mLinearLine = view.findViewById(R.id.line);
                mLinearFacebook.setOnClickListener(v -> {
                    try {
                        Method fbIsLogin = facebook.getMethod("fbIsLogin");
                        boolean isLoggedIn = (boolean) fbIsLogin.invoke(null);
                        // Same login-then-getdata order as type 11 in getdata, with this method's
                        // callback parameter as the final receiver.
                        if (!isLoggedIn) {
                            final HashMap<String, Object> loginParams = new HashMap<>();
                            loginParams.put("type", "facebook");
                            loginParams.put("fbfilter", 1);
                            onThridLogin(activity, loginParams,
                                    new ChannelCallback() {
                                        @Override
                                        public void sucess(String data) {
                                            if (facebook != null) {
                                                try {
                                                    Method getdata = facebook.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                                                    getdata.invoke(null, activity, hashMap, callback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void fail(int errorcode, String msg) {
                                            callback.fail(errorcode, msg);
                                        }
                                    });
                        } else {
                            if (facebook != null) {
                                try {
                                    Method getdata = facebook.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                                    getdata.invoke(null, activity, hashMap, callback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Dismisses once the login or getdata call returns. It sits inside the
                        // try, so an exception skips the dismiss and leaves the dialog open.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // The Line row makes no login check and calls the Line channel's getdata directly.
                mLinearLine.setOnClickListener(v -> {
                    if (line != null) {
                        try {
                            Method getdata = line.getMethod("getdata", Activity.class, HashMap.class, ChannelCallback.class);
                            getdata.invoke(null, activity, hashMap, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sits outside the null check and the try, so the dialog closes even when the
                    // Line class is missing or the call fails.
                    dialog.dismiss();
                });
            }
        });

    }


    //评论
    public static void inAppReview(final Activity activity) {
        final Class googleplay = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (googleplay != null) {
            try {
                // Asks the Google Play channel to show its in-app review flow. Failures are
                // printed, and the caller gets no result.
                Method inAppReview = googleplay.getMethod("inAppReview", Activity.class);
                inAppReview.invoke(null, activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 设置手动消耗
    public static void setAutoConsume(final Activity activity, boolean autoconsume) {
        final Class googleplay = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (googleplay != null) {
            try {
                Method setAutoConsume = googleplay.getMethod("setAutoConsume", boolean.class);
                setAutoConsume.invoke(null, autoconsume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //核对google订单
    public static void getAllProduct(final Activity activity, List<String> itemid, ChannelCallback channelCallback) {
        final Class googleplay = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (googleplay != null) {
            try {
                // The item ID list is passed as is, and the result comes back through
                // channelCallback.
                Method getAllProduct = googleplay.getMethod("getAllProduct", Activity.class, List.class, ChannelCallback.class);
                getAllProduct.invoke(null, activity, itemid, channelCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards a single order ID so the Google Play channel can act on that order. Its result goes
     * to this callback parameter.
     */
    public static void autoConsumeTag(final Activity activity, String orderId, ChannelCallback callback) {
        final Class googleplay = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (googleplay != null) {
            try {
                Method autoConsumeTag = googleplay.getMethod("autoConsumeTag", Activity.class, String.class, ChannelCallback.class);
                autoConsumeTag.invoke(null, activity, orderId, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取渠道订单
    public static void queryPurchases(final Activity activity, ChannelCallback callback) {
        final Class googleplay = getClass(activity, GOOGLEPLAYCHANNELPACKAGECLASS);
        if (googleplay != null) {
            try {
                // Results come back through the given callback, so this method has no return value
                // of its own.
                Method queryPurchases = googleplay.getMethod("queryPurchases", Activity.class, ChannelCallback.class);
                queryPurchases.invoke(null, activity, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the class through the class loader of the context's own class, so the channel classes
     * must be packaged in the same app. Any failure to load returns null, and every caller checks
     * for null before it uses the result.
     */
    public static Class getClass(Context context, String classname) {
        try {
            return context.getClass().getClassLoader()
                    .loadClass(classname);
        } catch (Exception e) {
            return null;
        }
    }
}
