package com.sdk.advchannelsdk;

/**
 * 消耗完成后的回调
 */
public interface PayCallBack {
    /**
     * consume
     */
    void pay();
}
