/*
 * Runs Google Play in-app purchases through one static BillingClient that every method shares,
 * together with static fields for the current activity, SKU list, order, callback and consume
 * mode. init builds the client with a purchase listener and starts the connection. buy and
 * getAllProduct overwrite those fields and act at once if connected; otherwise they set
 * firstbuyflag or buyflag so onBillingSetupFinished resumes the right step. A purchase runs
 * history, then queryBuyPurchases, then querySkuDetailsAsyncPay(false), then launchBillingFlow;
 * the listener passes each bought Purchase to requestConsume, which reports it through BaseChannel
 * and, in manual mode, consumes it. Because the fields are shared, results from an earlier call
 * reach whichever mcallback and order the latest call stored.
 */
package com.sdk.advchannelsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Order;
import com.belvenor.utils.ChannelCallback;
import com.belvenor.utils.SPUtils;
import com.belvenor.wx.Config;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class BillingClientManager2 {

    /**
     * Holds the fully qualified class name; only isFeatureSupported and autoConsumeTag log with
     * it, while the other log lines use the literal tag "billing".
     */
    private static final String TAG = BillingClientManager2.class.getName();

    //当前的activity
    private static Activity mActivity = null;
    //支付的初始化
    private static BillingClient billingClient;
    //所有ske的集合
    //buy--当前需要购买的商品的ske集合
    //getAllProduct--当前商城的商品集合
   private static List<String> skuList = null;
    //回调
    private static ChannelCallback mcallback = null;
    //是否支持自动消耗，true-自动消耗，false-手动消耗
    private static  boolean autoConsume = false;

    /**
     * The order from the latest buy call, null until buy runs. requestConsume sends its orderNo
     * with each purchase, and queryBuyPurchases matches its google tag against owned product ids.
     */
    private static Order order = null;

    /**
     * Set by getAllProduct. If it is still set when a setup succeeds, the SKU details go to the
     * callback instead of a purchase step. Any successful setup clears it.
     */
    private static  boolean firstbuyflag=false;

    /**
     * queryBuyPurchases sets this when an owned purchase matches the order's google tag, which
     * stops it from launching the billing flow straight away; history resets it before each scan.
     */
    private static  boolean queryPurchasesFlag=false;

    /**
     * Set by buy so that a later successful setup runs history and continues the purchase. Each
     * setup and each disconnect clears it.
     */
    private static  boolean buyflag=false;

    /**
     * 是否已连接Google服务
     */
    private static boolean mIsServiceConnected = false;



    /**
     * 先初始化
     * @param ctx   Activity
     */
    public static void init(Activity ctx) {
        // Results of launchBillingFlow arrive in this listener, not in that method's return value,
        // so purchase success and every purchase failure are reported from here.
        billingClient = BillingClient.newBuilder(ctx).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("billing", "onPurchasesUpdated: ");
                // flag becomes true only for an OK result with a non-null list. It is what keeps
                // successful purchases out of uplog.
                boolean flag=false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    //循环购买商品集合
                    for (Purchase purchase : purchases) {
                        Log.d("billing", "商品开始消费" + new Gson().toJson(purchase));
                        // A null PayCallBack means nothing follows the consume; the reporting and
                        // consuming all happen inside requestConsume.
                        requestConsume(purchase, null);
                    }
                    //成功时不上报日志
                    flag=true;
                }
                else {
                    // Each known response code maps to a fixed English message. Any other code
                    // reaches the final else with the library's debug message, including OK with a
                    // null purchase list (code 0).
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "The user presses the up or cancel dialog box");
                        }
                    }
                    else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "Network connection disconnected");
                        }
                    }
                      else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "The requested type does not support the AIDL version of the Google Play settlement service");
                        }
                    }
                     else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "The requested item is no longer for sale");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "Invalid parameter supplied to API. This error may also indicate that the application has not signed or set up properly for the Google Play settlement service, or that it lacks the necessary permissions in its manifest");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "A serious error occurred during the API operation");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "Unable to purchase because you already own the item");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), "Fail to consume because you do not already own the good");
                        }
                    }
                    else {
                        if (mcallback != null) {
                            mcallback.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }

                }
                // Every non-success is logged, including a user cancel.
                if(!flag){
                    uplog(billingResult,purchases);
                }
            }
        }).enablePendingPurchases().build();
        // The activity is stored only after the client is built, and the connection starts last,
        // so the setup callback sees both fields already in place.
        mActivity = ctx;
        //连接Google服务
        connectionService();
    }

    /**
     * google 支付失败或连接异常时的日志上报
     * @param billingResult  google支付回调
     * @param purchases         google返回的购买数据
     */
    private static void uplog(BillingResult billingResult, List<Purchase> purchases) {
        // The report holds the response code and the serialized result when one is given, the
        // purchases when present, Config.login_info under "userId", and the serialized order when
        // one is set.
        HashMap<String,Object>  map=new HashMap<String,Object>();
        if(billingResult!=null){
            map.put("code",billingResult.getResponseCode());
            map.put("billingResult",new Gson().toJson(billingResult));
        }
        if(purchases!=null){
            map.put("purchases",new Gson().toJson(purchases));
        }
        map.put("userId",Config.login_info);
        if(order!=null){
            map.put("order",new Gson().toJson(order));
        }
        Log.i("logup",new Gson().toJson(map));
        // Whether logup succeeds or fails, the result is only written to the log. A failed report
        // is not sent again.
        BaseChannel.logup(new Gson().toJson(map), new ChannelCallback() {
            @Override
            public void sucess(String msg) {
                Log.i("logup",msg);
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("logup",code+","+msg);
            }
        });

    }

    /**
     * 请求数据开发者对该购买进行消费或者授权
     * @param purchase         购买
     * @param payCallBack      消耗完成后的回调
     */
    private static void requestConsume(Purchase purchase,PayCallBack payCallBack) {
        //Call pay interface
        HashMap<String,Object> map=new HashMap<>();
        // The backend call gets the purchase token, the original JSON, the signature and the
        // developer payload, plus orderNo when an order is stored. A purchase found while no order
        // is set goes without orderNo.
        map.put("purchasetoken",purchase.getPurchaseToken());
        map.put("originaljson",purchase.getOriginalJson());
        map.put("signature",purchase.getSignature());
        if(order!=null){
            map.put("orderNo",order.getOrderNo());
        }
        map.put("developerpayload",purchase.getDeveloperPayload());
        // A non-empty CHANNELTYPE string in the "google_channel" SPUtils store selects
        // googlepaygp; otherwise googlepay is used. Both branches handle the result the same way.
        if(SPUtils.getInstance("google_channel").getString("CHANNELTYPE","").length()>0){
            BaseChannel.googlepaygp(map, new ChannelCallback() {
                @Override
                public void sucess(String msg) {
                    // The caller is told of success as soon as the backend accepts the purchase,
                    // before any consume is attempted, so a later consume failure never reaches
                    // mcallback.
                    if(mcallback!=null){
                        mcallback.sucess(msg);
                    }
                    // In auto-consume mode nothing is consumed here, and payCallBack is never run;
                    // autoConsumeTag does the consuming in that mode.
                    if(!autoConsume){
                        // consumeAsync sends a consume only for a purchase that is PURCHASED and
                        // unacknowledged. The block below covers the acknowledged case, so a
                        // purchase gets at most one of the two consume requests. A pending
                        // purchase gets neither, and payCallBack does not run.
                        consumeAsync(purchase, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                Log.d("billing",purchase.getOriginalJson()+"商品已经消耗"+s);
                                if(payCallBack!=null){
                                    payCallBack.pay();
                                }
                            }
                        });
                        if(purchase.isAcknowledged()){
                            try{
                                //根据purchaseToken关闭订单
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // Both consume listeners ignore the result code, so
                                // payCallBack.pay runs even when the consume fails.
                                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult tbillingResult, String ts) {
                                        Log.d("billing",purchase.getOriginalJson()+"商品已经消耗"+ts);
                                        if(payCallBack!=null){
                                            payCallBack.pay();
                                        }
                                    }
                                });
                            }catch (Exception e){
                                // An exception while building or sending the consume request is
                                // only printed. payCallBack is then never called.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    // A backend failure is passed on and nothing is consumed. The purchase stays
                    // owned, so later queryPurchases results still include it.
                    if(mcallback!=null){
                        mcallback.fail(code,msg);
                    }
                }
            });
        }
        else{
            // Same handling as the googlepaygp branch, but the report goes through googlepay.
            BaseChannel.googlepay(map, new ChannelCallback() {
                @Override
                public void sucess(String msg) {
                    if(mcallback!=null){
                        mcallback.sucess(msg);
                    }
                    if(!autoConsume){
                        consumeAsync(purchase, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                Log.d("billing",purchase.getOriginalJson()+"商品已经消耗"+s);
                                if(payCallBack!=null){
                                    payCallBack.pay();
                                }
                            }
                        });
                        if(purchase.isAcknowledged()){
                            try{
                                //根据purchaseToken关闭订单
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult tbillingResult, String ts) {
                                        Log.d("billing",purchase.getOriginalJson()+"商品已经消耗"+ts);
                                        if(payCallBack!=null){
                                            payCallBack.pay();
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    if(mcallback!=null){
                        mcallback.fail(code,msg);
                    }
                }
            });
        }

    }




    /**
     * 连接google服务
     */
    public static void connectionService() {
        // Needs a client from init; the exception message points callers there.
        if (billingClient == null) {
            Log.d("billing", "connectionService null: ");
            throw new IllegalArgumentException("Please call init(); first!");
        }

        //连接GoogleService
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup result arrives asynchronously; until it arrives with OK,
                // mIsServiceConnected stays false.
                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {
                    //连接成功
                    mIsServiceConnected = true;
                    // The flags pick the step to resume once connected: getAllProduct sets
                    // firstbuyflag, buy sets buyflag, and a plain init falls through to
                    // querySelfPurchases.
                    if(firstbuyflag){
                        // Returns the details of the current skuList to mcallback instead of
                        // launching a purchase.
                        querySkuDetailsAsyncPay(true);
                    }
                    else{
                        if(buyflag){
                            history();
                        }
                        else{
                            // A plain init, or a reconnect without a pending buy, hands every
                            // owned unconsumed INAPP purchase to requestConsume when in
                            // manual-consume mode.
                            querySelfPurchases();
                        }
                        buyflag=false;
                    }
                    firstbuyflag=false;
                }
                else{
                    // On a failed setup the flags stay set, so the next successful setup still
                    // resumes the pending step.
                    uplog(billingResult,null);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                //连接断开
                mIsServiceConnected = false;
                // Clearing buyflag here means a reconnect after a drop runs querySelfPurchases
                // rather than resuming the purchase.
                buyflag=false;
                // Called with two nulls, uplog sends only userId and, if one is stored, the order.
                uplog(null,null);
            }
        });
    }



    /**
     * 购买支付
     * @param ctx                       当前上下文
     * @param google_tags               当前支付产品的集合
     * @param orderX                   当前的订单
     * @param autoConsume              是否支持自动消耗，true-自动消耗，false-手动消耗
     * @param mcallback               支付回调 支付成功后，自动消耗---支付结果
     */
    public static void buy(Activity ctx, List<String> google_tags, Order orderX, boolean autoConsume, ChannelCallback mcallback) {
        // buyflag is set before the connection check and cleared again if already connected, so
        // only a pending setup will act on it.
        buyflag=true;
        BillingClientManager2.mcallback = mcallback;
        mActivity = ctx;
        BillingClientManager2.autoConsume = autoConsume;
        skuList=google_tags;
        order=orderX;
        // There are three cases. When connected, the purchase starts now. With no client yet, init
        // runs and its setup callback sees buyflag. With a client that is disconnected, nothing
        // starts here and buyflag waits for some later successful setup.
        if (mIsServiceConnected) {
            buyflag = false;
            //购买
            history();
        } else if (billingClient == null) {
            init(BillingClientManager2.mActivity);
        }
    }

    /**
     * 获取所有产品
     */
    public static void getAllProduct(Activity ctx,List<String> google_tags, ChannelCallback mcallback){
        // Follows the same three cases as buy, but the pending step is a SKU-detail query that
        // reports to mcallback.
        firstbuyflag=true;
        BillingClientManager2.mcallback = mcallback;
        mActivity = ctx;
        skuList=google_tags;
        if (mIsServiceConnected) {
            firstbuyflag = false;
            querySkuDetailsAsyncPay(true);
        } else if (billingClient == null) {
            init(BillingClientManager2.mActivity);
        }
    }

    /**
     * isCallback true returns the SKU details as JSON to the callback; false launches the billing
     * flow for the first returned SKU only.
     */
    private static  void querySkuDetailsAsyncPay(boolean isCallback) {
        // With a null or empty skuList nothing is queried and no callback runs at all.
        if(skuList!=null&&skuList.size()>0){
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Process the result.
                    if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK && list != null&&list.size()>0) {
                        //获取商品信息成功
                        if (isCallback) {
                            // The whole detail list is sent as one JSON array string.
                            mcallback.sucess(new Gson().toJson(list));
                        }
                        else {
                            // Only the first returned SkuDetails is bought; any further SKUs in
                            // the list are ignored.
                            launchBillingFlow(list.get(0));
                        }
                    }
                    else {
                        if (mcallback != null) {
                            // Any non-OK code, and an OK result with an empty or null list, is
                            // reported as a missing commodity. In the empty-list case the code
                            // passed on is OK (0).
                            mcallback.fail(billingResult.getResponseCode(), "Commodity ID does not exist");
                        }
                    }
                }
            }, skuList);
        }
    }


    //查看已经购买的订单
    private static void history() {
        // When disconnected this does nothing. buy relies on the setup callback to call it again.
        if (mIsServiceConnected) {
            // The flag is reset before each scan so that a match from an earlier order cannot
            // block this one.
            queryPurchasesFlag=false;
            queryBuyPurchases(BillingClient.SkuType.INAPP);
        }
    }


    /**
     * 异步获取商品详情
     *
     * @param skuType                               要查询的商品的 SkuType 类型，有两种，分别为：INAPP（一次性商品）,SUBS(订阅类型商品)
     * @param skuDetailsResponseListener            查询成功的回调
     * @param skuIds                                包含商品 skuId 的集合
     */
    public static void querySkuDetailsAsync(String skuType, SkuDetailsResponseListener skuDetailsResponseListener, List<String> skuIds) {
        if (billingClient == null) {
            throw new IllegalArgumentException("querySkuDetailsAsync(); error . Please call init(); first!");
        }
        // connectionService only starts an asynchronous connection, so the query below is sent
        // without waiting for it to finish.
        if (!mIsServiceConnected) {
            connectionService();
        }
        //设置参数并进行查询
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuIds)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
    }

    /**
     * 购买商品
     * @param skuDetail         skuDetail对象
     * @return                  BillingResult
     */
    public static BillingResult launchBillingFlow(SkuDetails skuDetail) {
        // The callback hears of the failure before the exception is thrown, so a caller without a
        // try block is still notified.
        if (mActivity == null || billingClient == null) {
            if(mcallback!=null){
                mcallback.fail(-1, "launchBillingFlow(); error . Please call init(); first!");
            }
            throw new IllegalArgumentException("launchBillingFlow(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }

        //构建参数，传入商品 sku
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        // The returned result only says whether the purchase screen launched; the outcome of the
        // purchase reaches the listener built in init.
        return billingClient.launchBillingFlow(mActivity, flowParams);
    }

    /**
     * 查看当前功能是否支持
     * @param sku         要查询的功能类型
     * @return            true - 支持  false - 不支持
     */
    public static boolean isFeatureSupported(String sku) {
        if (billingClient == null) {
            throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        BillingResult responseCode = billingClient.isFeatureSupported(sku);
        // Only OK counts as supported; any other code is logged with its debug message and gives
        // false.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return true;
        } else {
            Log.e(TAG, "isFeatureSupported: isFeatureSupported = false , errorMsg : " + responseCode.getDebugMessage());
            return false;
        }
    }

    /**
     * 消费商品
     * @param purchase                      该商品的详情，可以调用 queryPurchases() 函数获取
     * @param consumeResponseListener       消费之后的回调
     */
    public static void consumeAsync(Purchase purchase, ConsumeResponseListener consumeResponseListener) {
        if (billingClient == null) {
            Log.d("billing", "billingClient null: ");
            throw new IllegalArgumentException("consumeAsync(); error . Please call init(); first!");
        }
        Log.d("billing", "billingClient mIsServiceConnected: ");
        if (!mIsServiceConnected) {
            connectionService();
        }
        Log.d("billing", "purchase start: "+purchase.isAcknowledged());
        // Only a PURCHASED, unacknowledged purchase is consumed. For any other purchase, such as a
        // pending one, the listener is never called.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            Log.d("billing", "getPurchaseState: "+purchase.getPurchaseState());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        }
        Log.d("billing", "purchase end: ");
    }

    /**
     * 对商品进行确认
     * @param purchase                          该商品的详情，可以调用 queryPurchases() 函数获取
     * @param acknowledgePurchaseResponseListener       回调接口
     */
    public static void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        // Uses the same state check as consumeAsync; any other purchase is skipped without calling
        // the listener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }

    }

    //查询已购买的商品，当前订单的商品未消耗时先消耗再发起购买
    public static void queryBuyPurchases(String skuType) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        // The query runs synchronously on the calling thread; its purchases are scanned only when
        // the result code is OK.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                // The original JSON is parsed into MyPurchase so that its product id can be
                // compared with the stored order's google tag. With no order stored, nothing
                // matches.
                MyPurchase jsonBean = new Gson().fromJson(purchase.getOriginalJson(), MyPurchase.class);
                if(order!=null&&jsonBean.getProductId().equals(order.getGoogle_tag())){
                    queryPurchasesFlag =true;
                    if(!autoConsume){
                        // In manual mode a matching owned purchase is reported and consumed first,
                        // and the new billing flow starts only from the consume callback. In auto
                        // mode a match sets the flag and nothing is launched from here.
                        requestConsume(purchase, new PayCallBack() {
                            @Override
                            public void pay() {
                                querySkuDetailsAsyncPay(false);
                            }
                        });
                    }
                }
            }
        }
        // When nothing matched, or the query failed, the billing flow for skuList starts at once.
        if(!queryPurchasesFlag){
            querySkuDetailsAsyncPay(false);
        }
    }


    //查询已购买的商品
    public static void queryPurchases(ChannelCallback channelCallback) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        // A null callback is rejected before querying, because the callback is the only output.
        if (channelCallback == null) {
            throw new IllegalArgumentException("ChannelCallback is null");
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = purchasesResult.getPurchasesList();
            // All owned INAPP purchases go to the callback as one JSON array; on a non-OK result
            // the callback is never called.
            channelCallback.sucess(new Gson().toJson(list));
        }
    }

    //自定义处理商品
    public static void querySelfPurchases() {
        // Works only in manual-consume mode. Every owned INAPP purchase is sent to requestConsume
        // whatever its product, with a null PayCallBack.
        if(!autoConsume){
            if (billingClient == null) {
                throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
            }
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    requestConsume(purchase,null);
                }
            }
        }
    }


/**
*自动消耗模式下，消耗google中与google_tag对应且未确认的商品
*/
    public static void autoConsumeTag(String google_tag, ChannelCallback channelCallback){
        // Works only in auto-consume mode. It throws if there is no client or the tag is empty;
        // otherwise it scans owned INAPP purchases for the tag.
        if(autoConsume){
            if (billingClient == null) {
                throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
            }
            if(TextUtils.isEmpty(google_tag)){
                throw new IllegalArgumentException("google_tag is empty");
            }
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    MyPurchase jsonBean = new Gson().fromJson(purchase.getOriginalJson(), MyPurchase.class);
                    if(jsonBean.getProductId().equals(google_tag)){
                        // The acknowledged flag comes from the parsed JSON, and consumeAsync
                        // checks the Purchase object again, so an item is consumed only when both
                        // say unacknowledged.
                        if(!jsonBean.isAcknowledged()){
                            consumeAsync(purchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    Log.d(TAG,"onConsumeResponse: "+s);
                                    // The callback runs once for each matching purchase that is
                                    // consumed, with the purchase token on success; if nothing
                                    // matches it is never called.
                                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                        channelCallback.sucess(s);
                                    }
                                    else{
                                        channelCallback.fail(billingResult.getResponseCode(),s);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 查询历史记录
     * @param skuType                                           查询类型
     * @param purchaseHistoryResponseListener                   查询回调
     */
    public static void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener purchaseHistoryResponseListener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        // The history query is handed straight to the client with no connection check; results
        // reach only the given listener.
        billingClient.queryPurchaseHistoryAsync(skuType, purchaseHistoryResponseListener);
    }

    /**
     * 确认购买
     * @param purchase              商品详情
     * @param  listener              确认成功后的回调
     */
    public static void handlePurchase(Purchase purchase, OnPurchaseCallBack listener) {
        // Only a PURCHASED, unacknowledged purchase is acknowledged. onPaySuccess runs only when
        // the result is OK, and this method never calls onUserCancel or responseCode.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult responseData) {
                    if (responseData.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (null != listener) {
                            // The success message is always an empty string.
                            listener.onPaySuccess("");
                        }
                    }
                }
            });
        }
    }

}
