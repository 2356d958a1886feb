/*
 * Listener for a purchase acknowledgement; handlePurchase calls only onPaySuccess, passing an
 * empty string.
 */
package com.sdk.advchannelsdk;

public interface OnPurchaseCallBack {
    //购买成功
    void onPaySuccess(String msg);
    //取消购买
    void onUserCancel(int responseCode, String debugMessage);
    //回调google的responseCode
    void responseCode(int responseCode, String debugMessage);
}
