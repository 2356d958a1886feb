// Stand-in for Google Play Billing's BillingClient: every client talks to one process-wide in-memory
// "Play store account" instead of the Play Store; asynchronous results are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // One purchase in the account together with the SKU type it was bought as.
    private static final class Entry {
        final String skuType;
        Purchase purchase;

        Entry(String skuType, Purchase purchase) {
            this.skuType = skuType;
            this.purchase = purchase;
        }
    }

    // The account: owned (unconsumed) purchases by token, every purchase ever made, and the pay flag.
    private static final Object lock = new Object();
    private static final Map<String, Entry> owned = new LinkedHashMap<>();
    private static final List<Entry> history = new ArrayList<>();
    private static boolean payNextFlow;
    private static long orderCount;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while Play Billing binds the client to it.
        return new Builder();
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Here this does nothing. In Play Billing, build() throws unless pending purchases
            // were enabled.
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, unlike Play Billing, whose build() rejects a
            // missing listener.
            return new BillingClient(listener);
        }
    }

    // Test hook: the next purchase flow (only that one) is paid by the user instead of cancelled.
    public static void payNextFlowForTest() {
        synchronized (lock) {
            payNextFlow = true;
        }
    }

    // Test hook: empties the account (owned purchases, history, order numbers) and clears the pay flag.
    public static void resetForTest() {
        synchronized (lock) {
            owned.clear();
            history.clear();
            payNextFlow = false;
            orderCount = 0;
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : new LinkedHashSet<>(params.skusList)) {
            if (sku != null && !sku.isEmpty()) {
                // Details are made for any non-empty SKU, with duplicates dropped. Play Billing
                // answers only for products that exist in the store.
                details.add(new SkuDetails(sku, params.skuType));
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    // The flow starts at once; whether this flow is paid is fixed now, its outcome arrives later.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.skuDetails;
        String packageName = activity.getPackageName();
        boolean pays;
        synchronized (lock) {
            pays = payNextFlow;
            payNextFlow = false;
        }
        post(() -> finishFlow(packageName, sku, pays));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void finishFlow(String packageName, SkuDetails sku, boolean pays) {
        List<Purchase> purchases = null;
        BillingResult result;
        synchronized (lock) {
            if (ownsSku(sku.getSku())) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (!pays) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow.");
            } else {
                Purchase purchase = newPurchase(packageName, sku.getSku());
                owned.put(purchase.getPurchaseToken(), new Entry(sku.getType(), purchase));
                history.add(new Entry(sku.getType(), purchase));
                purchases = new ArrayList<>();
                purchases.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        listener.onPurchasesUpdated(result, purchases);
    }

    private static boolean ownsSku(String sku) {
        for (Entry entry : owned.values()) {
            if (entry.purchase.getProductId().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String sku) {
        orderCount++;
        JsonObject json = new JsonObject();
        json.addProperty("orderId", String.format(Locale.US, "GPA.3300-0000-0000-%05d", orderCount));
        json.addProperty("packageName", packageName);
        json.addProperty("productId", sku);
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseState", 0);
        json.addProperty("purchaseToken", UUID.randomUUID().toString());
        json.addProperty("acknowledged", false);
        String text = json.toString();
        return new Purchase(text, sign(text));
    }

    // The stand-in's "signature": Base64 of the SHA-256 digest of the purchase JSON.
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported. Play Billing answers per device and feature.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        boolean removed;
        synchronized (lock) {
            removed = owned.remove(token) != null;
        }
        BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        post(() -> consumeListener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener acknowledgeListener) {
        BillingResult result;
        synchronized (lock) {
            Entry entry = owned.get(params.purchaseToken);
            if (entry == null) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                JsonObject json = JsonParser.parseString(entry.purchase.getOriginalJson()).getAsJsonObject();
                json.addProperty("acknowledged", true);
                String text = json.toString();
                entry.purchase = new Purchase(text, sign(text));
                result = new BillingResult(BillingResponseCode.OK, "");
            }
        }
        post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (lock) {
            for (Entry entry : owned.values()) {
                if (skuType.equals(entry.skuType)) {
                    purchases.add(entry.purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (lock) {
            for (Entry entry : history) {
                if (skuType.equals(entry.skuType)) {
                    records.add(new PurchaseHistoryRecord(entry.purchase.getOriginalJson(), entry.purchase.getSignature()));
                }
            }
        }
        post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
