// Stand-in for Google Play Billing's SkuDetails: one catalog entry. The stand-in catalog sells any id,
// with a title and a price (0.99 to 99.99 USD) derived from the id.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.Locale;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String originalJson;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        title = sku.replace('_', ' ');
        // The price comes from the id's hash, not from Play: remainder 0 gives 990000 micros, or
        // $0.99.
        priceAmountMicros = (Math.floorMod(sku.hashCode(), 100) + 1) * 1_000_000L - 10_000L;
        price = String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
        priceCurrencyCode = "USD";

        JsonObject json = new JsonObject();
        json.addProperty("productId", sku);
        json.addProperty("type", type);
        json.addProperty("title", title);
        json.addProperty("price", price);
        json.addProperty("price_amount_micros", priceAmountMicros);
        json.addProperty("price_currency_code", priceCurrencyCode);
        originalJson = json.toString();
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    String getType() {
        return type;
    }
}
