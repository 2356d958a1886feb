/*
 * Receives payment outcomes: success, failure code and text, third-party handoff, raw order
 * result.
 */
package com.belvenor.pay;

public interface Callback {
    void sucess(String result);
    void fail(int errCode, String errMsg);
    void thirdPay(String channel);
    void callBackResult(String result);
}
