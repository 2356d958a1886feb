// Stand-in for Google Play Billing's Purchase: a signed purchase JSON in Play's format, with the fields
// the API exposes read from it once.
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        JsonObject json = JsonParser.parseString(originalJson).getAsJsonObject();
        // Unlike the library, a missing productId, purchaseToken or purchaseState field makes this
        // constructor throw.
        productId = json.get("productId").getAsString();
        purchaseToken = json.get("purchaseToken").getAsString();
        developerPayload = json.has("developerPayload") ? json.get("developerPayload").getAsString() : "";
        // In Play's JSON 0 means purchased.
        purchaseState = json.get("purchaseState").getAsInt() == 0
                ? PurchaseState.PURCHASED : PurchaseState.UNSPECIFIED_STATE;
        acknowledged = json.has("acknowledged") && json.get("acknowledged").getAsBoolean();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Never PENDING here: any state but 0 gives UNSPECIFIED_STATE, while the library reports
     * pending purchases as PENDING.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    String getProductId() {
        return productId;
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
