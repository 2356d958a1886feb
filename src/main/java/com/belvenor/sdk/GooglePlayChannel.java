/*
 * Connects the SDK to Google sign-in, Play in-app review and Play billing. For login, onThridLogin
 * either forwards an existing openid to BaseChannel.loginbythirdpart or stores the map and
 * callback in static fields and starts the sign-in intent with request code 99. The host must
 * forward its onActivityResult, which hands the sign-in task to handleSignInResult; that method
 * copies account fields into the map's "ext" and completes the login through loginbythirdpart.
 * Because the pending map and callback are static, only one sign-in can be in flight at a time.
 * The billing methods forward to BillingClientManager2, with payAfterLogin turning order JSON into
 * an Order first.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvenor.utils.ChannelCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.sdk.advchannelsdk.BillingClientManager2;
import com.sdk.advchannelsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayChannel extends BaseChannel {

    public static final String TAG = GooglePlayChannel.class.getSimpleName();
    /**
     * Sign-in intents are started with this code, and onActivityResult matches on it.
     */
    public static final int REQUESTCODE = 99;

    public static Activity mactivity;
    /**
     * False until setAutoConsume is called; payAfterLogin passes the current value to each
     * purchase.
     */
    private static boolean autoConsume;
    /**
     * False when the request had account_type -1; handleSignInResult then writes -1 back into the
     * outgoing map.
     */
    private static boolean flag;
    /**
     * Map of the pending login, filled by handleSignInResult once sign-in returns.
     */
    private static HashMap<String, Object> mhashMap;
    private static ChannelCallback callback;

    /**
     * The servClientId argument is ignored; the ID comes from the server_client_id resource. On
     * failure, init returns null and leaves the report to its caller.
     */
    public static GoogleSignInClient init(Context context, String servClientId) {
        // Requests the Drive appdata scope, an ID token, a server auth code and the email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestServerAuthCode(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        try {
            return GoogleSignIn.getClient(context, gso);
        } catch (Exception e) {
            return null;
        }
    }


    public static void inAppReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Fire-and-forget: nothing is reported to a caller, and a failed review request simply
        // ends here.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished. The API does not indicate whether
                    // the user reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                    Log.i("t", task1.isSuccessful() + "");
                });
            }
        });
    }


    public static void onThridLogin(Activity activity, HashMap<String, Object> map, ChannelCallback channelCallback) {

        // Stored before the branch so handleSignInResult works on the same map once the sign-in
        // activity returns.
        mhashMap = map;
        flag = true;
        if (map.containsKey("account_type") && (int) map.get("account_type") == -1) {
            flag = false;
        }
        // Same rule as the Facebook login: a non-empty openid skips sign-in unless account_type is
        // -1.
        if (map.containsKey("openid") && ((String) map.get("openid")).length() > 0&&flag) {
            BaseChannel.loginbythirdpart(map, channelCallback);
        } else {
            mactivity = activity;
            callback = channelCallback;
            GoogleSignInClient client = init(activity, activity.getResources().getString(R.string.server_client_id));
            if (client != null) {
                activity.startActivityForResult(client.getSignInIntent(), REQUESTCODE);
            } else {
                // A null client from init is reported here as "connect failed".
                channelCallback.fail(-1, "connect failed");
            }
        }

    }

    /**
     * Any request code other than 99 is reported to the pending login callback, if any, as a
     * failure.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, callback);
        } else if (callback != null) {
            callback.fail(resultCode, "resultCode=" + resultCode + "，requestCode=" + requestCode);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed, and its status code becomes the failure
     * code.
     */
    public static void handleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> task, ChannelCallback channelCallback) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.w(TAG, account.getId() + "-" + account.getPhotoUrl());
            Gson gson = new Gson();
            // The account is serialized with Gson, and selected fields are copied by their
            // serialized names; a missing name yields "".
            String json = gson.toJson(account);
            JSONObject jo = new JSONObject(json);
            JSONObject ext = new JSONObject();
            ext.put("photourl", account.getPhotoUrl());
            ext.put("zag", jo.optString("zah",""));
            ext.put("mId", jo.optString("mId",""));
            ext.put("zah", jo.optString("zai",""));
            mhashMap.put("ext", ext);
            mhashMap.put("type", "googleplay");
            if(!flag){
                mhashMap.put("account_type", -1);
            }

            // The same static map that onThridLogin received, now carrying ext and type, goes to
            // the SDK login.
            BaseChannel.loginbythirdpart(mhashMap, channelCallback);

        } catch (JSONException e) {
            e.printStackTrace();
            channelCallback.fail(-1, e.getMessage());
        } catch (ApiException e) {
            Log.w(TAG, "GoogleSignInResult:failed code= " + e.getStatusCode() + "errMsg :" + e.getMessage());
            channelCallback.fail(e.getStatusCode(), e.getMessage());
        }
    }


    //Google内购接口
    public static void setAutoConsume(boolean isAutoConsume) {
        // Only purchases started after this call pick up the new value.
        autoConsume = isAutoConsume;
    }

    public static void autoConsumeTag(Activity activity, String tag, ChannelCallback channelCallback) {
        // Delegates directly; the activity argument is not passed on.
        BillingClientManager2.autoConsumeTag(tag, channelCallback);
    }

    public static void queryPurchases(Activity activity, ChannelCallback channelCallback) {
        BillingClientManager2.queryPurchases(channelCallback);

    }

    /**
     * Buys the single product named by google_tag, with the auto-consume mode that setAutoConsume
     * set.
     */
    public static void payAfterLogin(Activity activity, String json, ChannelCallback channelCallback) {
        // Gson fills Order by matching JSON keys to field names, so the JSON must carry
        // google_tag.
        Order order = new Gson().fromJson(json, Order.class);
        List<String> list = new ArrayList<String>();
        list.add(order.getGoogle_tag());
        Log.d("billing", order.getGoogle_tag());
        BillingClientManager2.buy(activity, list, order, autoConsume, channelCallback);
    }

    public static void getAllProduct(Activity activity, List<String> products, ChannelCallback channelCallback) {
        // Forwards the product IDs list as given.
        BillingClientManager2.getAllProduct(activity, products, channelCallback);

    }

    // -----------------------------标准接口---------------------------------
    public static void onResume(Activity activity) {
        // Lifecycle calls are forwarded to BaseChannel.
        BaseChannel.onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        BaseChannel.onDestroy(activity);
    }

}
