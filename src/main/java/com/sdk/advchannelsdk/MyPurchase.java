package com.sdk.advchannelsdk;

/**
 * The fields read from a Play purchase's original JSON.
 */
public class MyPurchase {
    private String productId;
    /**
     * A missing key leaves productId null and acknowledged false.
     */
    private boolean acknowledged;

    public String getProductId() {
        return productId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
