/*
 * Holds a payment order that GooglePlayChannel.payAfterLogin builds from JSON with Gson, which
 * matches keys to these field names, such as google_tag and orderNo. Only google_tag is read
 * there, as the product to buy; the whole object then goes to the billing manager.
 */
package com.belvenor.sdk;

import com.belvenor.utils.BaseResponse;

public class Order extends BaseResponse {


    private String google_tag;
    private String orderNo;
    /**
     * Parsed as an int, so Gson rejects a fractional JSON value such as 1.5.
     */
    private int amount;
    private int usd_amount;
    private String pay_type;
    private String tradeNo;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getGoogle_tag() {
        return google_tag;
    }

    public void setGoogle_tag(String google_tag) {
        this.google_tag = google_tag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getUsd_amount() {
        return usd_amount;
    }

    public void setUsd_amount(int usd_amount) {
        this.usd_amount = usd_amount;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
