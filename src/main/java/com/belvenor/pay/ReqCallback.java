package com.belvenor.pay;

/**
 * Result of an Http request to the channel server, called on the main thread.
 */
public interface ReqCallback {
    /**
     * The name sucess belongs to the interface, and implementations must spell it the same way.
     */
    void sucess(String info);

    void fail(int code, String info);
}
