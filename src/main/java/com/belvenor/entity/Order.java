package com.belvenor.entity;

import com.belvenor.utils.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The reply of pay/order for an H5 payment: the page to open and the Referer it needs.
 */
public class Order<T> extends BaseResponse {
    /**
     * Gson fills this from "pay_url". The empty default stays when the reply has no such key.
     */
    @SerializedName("pay_url")
    private String payUrl = "";
    private String referer = "";

    public String getPayUrl() {
        return payUrl;
    }

    public String getReferer() {
        return referer;
    }
}
